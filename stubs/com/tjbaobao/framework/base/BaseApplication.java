// Stand-in replacement for the TJ framework's BaseApplication, written from this app's callers.
package com.tjbaobao.framework.base;

import android.content.Context;

public class BaseApplication {
    /** The application context the utilities use. */
    public static Context context;

    public static void init(Context context) {
        BaseApplication.context = context.getApplicationContext();
    }
}
