// Stand-in for the bundled SDK's obfuscated task WebView set-up (com.ew.sdk.task.presenter.q): turns
// on JavaScript, which the task pages run on; b() has nothing more to set up here.
package com.ew.sdk.task.presenter;

import android.app.Activity;
import android.webkit.WebView;

public class q {
    private static final q INSTANCE = new q();

    public static q a() {
        return INSTANCE;
    }

    public void a(Activity activity, WebView webView, boolean fullScreen, Object listener) {
        webView.getSettings().setJavaScriptEnabled(true);
    }

    public void b() { }
}
