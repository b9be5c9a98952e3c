// Stand-in for the bundled SDK's obfuscated task view helper (com.ew.sdk.task.c.i): keeps the task
// page's activity, and builds the plain layout laid over a task WebView.
package com.ew.sdk.task.c;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

public class i {
    private static final i INSTANCE = new i();
    public Activity activity;

    public static i a() {
        return INSTANCE;
    }

    public void b(Activity activity) {
        this.activity = activity;
    }

    public void b() {
        activity = null;
    }

    public View a(Context context, int orientation) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(orientation);
        return layout;
    }
}
