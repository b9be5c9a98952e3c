// Stand-in for the bundled SDK's obfuscated task page presenter (com.ew.sdk.task.presenter.o):
// loads a template name into the WebView it is handed, if any (a null template asks for the task list),
// keeps the flow it last ran, the task list and its flag in plain fields, and hands data to the
// pages as JSON.
package com.ew.sdk.task.presenter;

import android.app.Activity;
import android.webkit.WebView;

import com.google.gson.Gson;

import java.util.ArrayList;

public class o {
    private static final o INSTANCE = new o();
    public boolean a;
    public com.ew.sdk.task.a.a flow;
    public ArrayList<com.ew.sdk.task.b.a> tasks;

    public static o a() {
        return INSTANCE;
    }

    public void a(boolean value) {
        a = value;
    }

    public void a(WebView webView, String template, boolean detail) {
        if (webView != null) {
            webView.loadUrl(template == null ? "list" : template);
        }
    }

    public void a(Activity activity, com.ew.sdk.task.a.a flow, boolean fromList) {
        this.flow = flow;
    }

    public ArrayList<com.ew.sdk.task.b.a> b(boolean list, String f, String location) {
        return tasks;
    }

    public String a(boolean list, Object data) {
        return new Gson().toJson(data);
    }
}
