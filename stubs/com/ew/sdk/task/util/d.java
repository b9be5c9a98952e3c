// Stand-in for the bundled SDK's obfuscated task utilities (com.ew.sdk.task.util.d): the task's
// rule and the rule's reward, the screen's orientation, the clipboard, the WebView's release;
// switches as plain static fields named after their accessor. No SDK rule keeps a task from
// starting (b(task) is false), and image addresses pass unchanged.
package com.ew.sdk.task.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.Configuration;
import android.webkit.WebView;

import com.ew.sdk.task.b.a;
import com.ew.sdk.task.b.b;

public class d {
    public static boolean a;
    public static String c;
    public static boolean e;

    public static boolean a() {
        return a;
    }

    public static b a(a task) {
        return task == null ? null : task.rule;
    }

    public static int a(a task, b rule, com.ew.sdk.task.b.d info) {
        return rule.rewards;
    }

    public static void a(WebView webView) {
        if (webView != null) {
            webView.destroy();
        }
    }

    public static void a(Activity activity, String text) {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
    }

    public static boolean b(Context context) {
        return context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean b(a task) {
        return false;
    }

    public static String c() {
        return c;
    }

    public static boolean e() {
        return e;
    }

    public static String f(String url) {
        return url;
    }
}
