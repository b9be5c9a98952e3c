// Stand-in for the bundled SDK's obfuscated plugin core (com.ew.sdk.plugin.g): holds the application
// and sets up the main-thread handler of plugin.i.
package com.ew.sdk.plugin;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

public class g {
    public static Application a_3;
    private static final g INSTANCE = new g();

    public static g a() {
        return INSTANCE;
    }

    public void b() {
        i.a = new Handler(Looper.getMainLooper());
    }
}
