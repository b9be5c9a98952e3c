/*
 * Writes the library's log lines under one tag; only warnings and errors reach Log, while d and i
 * drop their messages.
 */
package com.ixtafen.nativead;

import android.util.Log;

class Logs {
    private static final String TAG = "NativeAd";

    public static void w(String s) {
        Log.w(TAG, s);
    }

    public static void e(String s) {
        Log.e(TAG, s);
    }

    public static void d(String s) {
    }

    public static void i(String s) {
    }
}
