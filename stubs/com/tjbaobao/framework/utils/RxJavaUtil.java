// Stand-in replacement for the TJ framework's RxJavaUtil, written from this app's callers.
package com.tjbaobao.framework.utils;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class RxJavaUtil {
    public interface IOTask<T> {
        void onIOThread();
    }

    public abstract static class RxTask<T> {
        public abstract T onIOThreadBack();

        public abstract void onUIThread(T t);
    }

    public static void runOnIOThread(IOTask<?> task) {
        Completable.fromAction(task::onIOThread)
                .subscribeOn(Schedulers.io())
                .subscribe(() -> { }, LogUtil::exception);
    }

    /** onIOThreadBack on the IO scheduler, then onUIThread with its result on the main thread. */
    public static <T> void runOnIOToUI(RxTask<T> task) {
        Single.fromCallable(task::onIOThreadBack)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(task::onUIThread, LogUtil::exception);
    }
}
