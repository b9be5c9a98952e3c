// Stand-in for the bundled SDK's obfuscated browser page builder (com.ew.sdk.task.presenter.c):
// a container, the activity's action bar and a WebView that loads the address.
package com.ew.sdk.task.presenter;

import android.app.ActionBar;
import android.app.Activity;
import android.webkit.WebView;
import android.widget.RelativeLayout;

public class c {
    private static final c INSTANCE = new c();

    public static c a() {
        return INSTANCE;
    }

    public RelativeLayout a(Activity activity, RelativeLayout container) {
        return container != null ? container : new RelativeLayout(activity);
    }

    public ActionBar a(Activity activity, RelativeLayout container, ActionBar actionBar) {
        return activity.getActionBar();
    }

    public WebView a(Activity activity, WebView webView, ActionBar actionBar) {
        return webView != null ? webView : new WebView(activity);
    }

    public void a(Activity activity, RelativeLayout container, WebView webView, String url) {
        container.addView(webView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        activity.setContentView(container);
        webView.loadUrl(url);
    }
}
