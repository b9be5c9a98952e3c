/*
 * On creation, stores itself in the static field g.a_3 and calls g.a().b(), passing any exception
 * to com.ew.sdk.a.e.a. It then calls com.ew.sdk.a.f.m and registers an n lifecycle callback.
 */
package com.ew.sdk.plugin;

import android.app.Activity;
import android.app.Application;

import java.util.LinkedList;

public class BaseApplication extends Application {
    public static final LinkedList<Activity> ACTIVITY_LINKED_LIST = new LinkedList<>();

    public BaseApplication() {
    }

    public void init(BaseApplication application) {
        g.a_3 = application;
        try {
            g.a().b();
        } catch (Exception exception) {
            com.ew.sdk.a.e.a(exception);
        }
    }

    /**
     * Finishes every activity held in ACTIVITY_LINKED_LIST, then ends the process with status 0.
     */
    public void exitApp() {
        for (Activity activity : ACTIVITY_LINKED_LIST) {
            activity.finish();
        }
        System.exit(0);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        init(this);
        com.ew.sdk.a.f.m(this);
        registerActivityLifecycleCallbacks(new n(this));
    }
}
