/*
 * Runs background work on a fixed pool of low-priority threads and starts the most recently
 * submitted task first. submit(Runnable) wraps each task with an increasing sequence number. The
 * priority queue orders the waiting tasks by that number, newest first.
 */
package com.ixtafen.nativead;

import android.os.Process;

import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

class NativeAdExecutorService extends ThreadPoolExecutor {
    /**
     * The pool has 8 threads on multi-core devices and 4 otherwise; core and maximum sizes are
     * equal, so the pool never grows.
     */
    private final static int THREAD_COUNT = Runtime.getRuntime().availableProcessors() > 1 ? 8 : 4;
    private int priority = 0;

    public NativeAdExecutorService() {
        // A PriorityBlockingQueue orders tasks by their Comparable order, so queued tasks must be
        // NativeAdFutureTask instances, as submit(Runnable) produces.
        super(THREAD_COUNT, THREAD_COUNT, 0, TimeUnit.MILLISECONDS, new PriorityBlockingQueue<Runnable>(), new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                return new NativeAdThread(r);
            }
        });
    }

    @Override
    public Future<?> submit(Runnable task) {
        RunnableFuture<Void> f = new NativeAdFutureTask(task, priority++);
        execute(f);
        return f;
    }

    static class NativeAdThread extends Thread {

        public NativeAdThread(Runnable target) {
            super(target);
        }

        @Override
        public void run() {
            // Lowers each pool thread to background priority before it runs its work.
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            super.run();
        }
    }

    private static final class NativeAdFutureTask extends FutureTask<Void> implements Comparable<NativeAdFutureTask> {
        int priority;

        NativeAdFutureTask(Runnable runnable, int priority) {
            super(runnable, null);
            this.priority = priority;
        }

        // later submitted tasks run first
        @Override
        public int compareTo(NativeAdFutureTask o) {
            // A higher sequence number sorts first. For queued tasks 0 and 2, comparing task 2
            // with task 0 gives 0 - 2 = -2, so task 2 runs before task 0.
            return o.priority - priority;
        }
    }
}
