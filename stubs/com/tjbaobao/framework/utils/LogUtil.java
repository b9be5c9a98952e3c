// Stand-in replacement for the TJ framework's LogUtil, written from this app's callers.
package com.tjbaobao.framework.utils;

import android.util.Log;

public class LogUtil {
    public static void exception(Throwable throwable) {
        Log.e("LogUtil", String.valueOf(throwable.getMessage()), throwable);
    }
}
