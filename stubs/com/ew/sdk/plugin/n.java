// Stand-in for the bundled SDK's obfuscated activity callbacks (com.ew.sdk.plugin.n): keeps
// BaseApplication.ACTIVITY_LINKED_LIST and plugin.i's current activity.
package com.ew.sdk.plugin;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public class n implements Application.ActivityLifecycleCallbacks {
    public n(BaseApplication application) {
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        BaseApplication.ACTIVITY_LINKED_LIST.add(activity);
        i.b = activity;
    }

    @Override
    public void onActivityStarted(Activity activity) { }

    @Override
    public void onActivityResumed(Activity activity) {
        i.b = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) { }

    @Override
    public void onActivityStopped(Activity activity) { }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }

    @Override
    public void onActivityDestroyed(Activity activity) {
        BaseApplication.ACTIVITY_LINKED_LIST.remove(activity);
        if (i.b == activity) i.b = null;
    }
}
