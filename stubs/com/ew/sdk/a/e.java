// Stand-in for the bundled SDK's obfuscated logger (com.ew.sdk.a.e): plain android.util.Log calls.
package com.ew.sdk.a;

import android.util.Log;

public class e {
    public static void a(Throwable throwable) {
        Log.e("SDK", "exception", throwable);
    }
}
