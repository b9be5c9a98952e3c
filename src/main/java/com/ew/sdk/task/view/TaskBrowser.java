/*
 * Activity that opens the URL from the "webUrlKey" extra in a WebView. onCreate builds the
 * container, the action bar and the WebView through c.a() in that order, each step getting what
 * the step before built, and then places the WebView and hands it the URL. onDestroy takes them
 * down.
 */
package com.ew.sdk.task.view;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.ew.sdk.task.presenter.c;
import com.ew.sdk.task.util.d;

/**
 * 跳转浏览器跳转落地页
 */
public class TaskBrowser extends Activity {

    private RelativeLayout containerView;
    private WebView webView;
    private ActionBar actionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra("webUrlKey");
        d.b(this);
        containerView = c.a().a(this, containerView);
        actionBar = c.a().a(this, containerView, actionBar);
        webView = c.a().a(this, webView, actionBar);
        // This runs last because it needs the container and the WebView from the steps above.
        c.a().a(this, containerView, webView, url);
    }

    public WebView getWebView() {
        return webView;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Fields are cleared only when a container was built; removeAllViews detaches the WebView
        // from it, and it is then destroyed.
        if (containerView != null) {
            containerView.removeAllViews();
            d.a(webView);
            webView = null;
            containerView = null;
            actionBar = null;
        }
    }
}
