/*
 * Runs a full-screen activity that hosts one WebView for the task list and task detail pages,
 * choosing what to show from the taskListKey, taskDetailKey and locationTypeKey extras. Each
 * onResume shows the list when asked and then tries the detail page. showRule and showDetail track
 * the page on screen, so onBackPressed can return from the rule or detail page to the list before
 * finishing. isBack is set once a detail page has been shown, which makes a later resume on a
 * detail entry go back instead of reloading it.
 */
package com.ew.sdk.task.view;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.ew.sdk.a.e;
import com.ew.sdk.task.b.b;
import com.ew.sdk.task.c.a;
import com.ew.sdk.task.c.c;
import com.ew.sdk.task.c.i;
import com.ew.sdk.task.d.g;
import com.ew.sdk.task.presenter.f;
import com.ew.sdk.task.presenter.o;
import com.ew.sdk.task.presenter.q;
import com.ew.sdk.task.util.d;

public class WebActivity extends Activity implements IWebActivity {
    /**
     * onCreate sets this to false, and it becomes true once a detail page has been shown.
     */
    public boolean isBack = true;
    /**
     * onBackPressed treats the rule page as open only while this is true.
     */
    public boolean showRule = false;
    private boolean showDetail = false;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isBack = false;
        // i.a().b receives this activity before the window flags and content are set.
        i.a().b(this);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        initContentView();
    }

    /**
     * 添加内容布局
     */
    @Override
    public void initContentView() {
        FrameLayout rootLayout = new FrameLayout(this);
        FrameLayout.LayoutParams rootLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.
                LayoutParams.MATCH_PARENT);
        RelativeLayout layout = new RelativeLayout(this);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        if (webView == null) {
            webView = new WebView(this);
        }
        webView.setLayoutParams(layoutParams);
        q.a().b();
        q.a().a(this, webView, true, null);
        layout.addView(webView);
        rootLayout.addView(layout, layoutParams);
        // This view is added after the WebView layout, so it is drawn above it.
        rootLayout.addView(i.a().a(this, 0));
        addContentView(rootLayout, rootLp);
    }


    @Override
    protected void onResume() {
        super.onResume();
        if (e.a()) {
            e.b("task web onResume");
        }
        a.a().e(false);
        showTaskList();
        // Both calls run on each resume: the list call does nothing without taskListKey, and the
        // detail call with nulls acts only on a taskDetailKey entry.
        showDetailPage(null, null);
        f.a().b();

    }

    @Override
    protected void onPause() {
        if (e.a()) {
            e.b("task web onPause");
        }
        super.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // e(false) and d(true) are applied only when a.a().l() is true, and onResume sets e(false)
        // again right after.
        if (a.a().l()) {
            a.a().e(false);
            a.a().d(true);
        }
        if (e.a()) {
            e.b("task web onRestart");
        }
    }

    @Override
    public void showTaskList() {
        showRule = false;
        showDetail = false;
        // Without taskListKey the two flags are still cleared, but nothing is loaded.
        if (getIntent().getBooleanExtra("taskListKey", false)) {
            // f(false) and f.a().a(true) run only while c.a().h() is false; the reward message
            // attempt and the list load run either way.
            if (!c.a().h()) {
                c.a().f(false);
                f.a().a(true);
            }
            TaskShowMsg.getInstance().showRewardsMsg(this);
            o.a().a(webView, null, false);
        }
    }

    /**
     * 展示禮包詳情頁
     */
    @Override
    public void showDetailPage(com.ew.sdk.task.b.a task, b rule) {
        if (webView == null) {
            return;
        }
        if (!TextUtils.isEmpty(a.a().i())) {
            a.a().f(null);
            a.a().g(null);
        }
        String location = null;
        //直接打开详情时, 根据入口数据获取相应的任务
        if (task == null && getIntent().getBooleanExtra("taskDetailKey", false)) {
            location = getIntent().getStringExtra("locationTypeKey");
            // On a resume after a detail page has been shown, this returns true and the page is
            // not loaded again.
            boolean back = detailPageComeBack(location);
            if (back) {
                return;
            }
            com.ew.sdk.task.a.a actuator = com.ew.sdk.task.presenter.b.a().a(location);
            if (actuator != null) {
                task = actuator.getTask();
                rule = d.a(task);
            }
        }
        // A rule is required because the template name comes from it; a task alone loads nothing.
        if (rule != null) {
            isBack = true;
            g.a().a(task);
            String template = rule.getDetailTemplet();
            showDetail = true;
            c.a().b(true);
            o.a().a(webView, template, true);
        }
    }

    /**
     * 詳情頁回來處理邏輯
     */
    private boolean detailPageComeBack(String location) {
        if (isBack) {
            // A list entry shows the list again; any other location goes to a.a().a and the
            // activity finishes, the same way onBackPressed ends.
            if ("list".equals(location)) {
                showTaskList();
            } else {
                a.a().a(location);
                finish();
            }
            return true;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        if (e.a()) {
            e.b("onBackPressed: showRule:" + showRule + " showDetail:" + showDetail);
        }
        if (webView != null) {
            // The rule page is closed through the page's closeModule function, and the activity
            // returns to the list and stays open.
            if (showRule) {
                //显示的是规则页面
                o.a().a(false);
                webView.loadUrl("javascript:closeModule()");
                showRule = false;
                showTaskList();
                return;
            }
            // From a detail page, only a list entry returns to the list; a direct detail entry
            // falls through and finishes.
            if (showDetail) {
                showDetail = false;
                if (getIntent().getBooleanExtra("taskListKey", false)) {
                    showTaskList();
                    return;
                }
            }
        }
        String location = getIntent().getStringExtra("locationTypeKey");
        a.a().a(location);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (e.a()) {
            e.b("web onDestroy");
        }
        if (e.a()) {
            e.b("Task_WebActivity onDestroy，markTaskListExecute:" + c.a().f());
        }
        o.a().a(false);
        String location = getIntent().getStringExtra("locationTypeKey");
        boolean list = getIntent().getBooleanExtra("taskListKey", false);
        boolean executed = c.a().f();
        // g.a().b() runs only for a list entry when c.a().f() was false; c.a().f(true) at the end
        // sets the flag only after this check.
        if (!executed && list) {
            g.a().b();
        }
        if ("list".equals(location)) {
            //洗掉上一次的入口類型
            getIntent().putExtra("taskDetailKey", false);
            getIntent().putExtra("taskListKey", true);
        }
        // Because the WebView is nulled here, showDetailPage does nothing if it is called
        // afterwards.
        d.a(webView);
        webView = null;
        c.a().f(true);
    }
}
