// Stand-in for the bundled SDK's obfuscated logger (com.ew.sdk.a.e): plain android.util.Log calls;
// a() is Log's own debug switch for the tag.
package com.ew.sdk.a;

import android.util.Log;

public class e {
    public static void a(Throwable throwable) {
        Log.e("SDK", "exception", throwable);
    }

    public static boolean a() {
        return Log.isLoggable("SDK", Log.DEBUG);
    }

    public static void b(String message) {
        Log.d("SDK", message);
    }
}
