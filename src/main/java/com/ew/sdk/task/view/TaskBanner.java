/*
 * Shows a task as a banner: a RelativeLayout that holds a frame with a WebView and, stacked over
 * it, a second view from i.a(). Construction stores the actuator under "sdk_banner" and picks the
 * size and template from the download type; showTask loads that template into the WebView. Attach
 * and detach drive the show and close reports. On attach the current task id is stored through
 * c.a(); the close report later looks that id up and clears it. A detach with a listener also
 * releases the WebView and drops the fields.
 */
package com.ew.sdk.task.view;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.ew.sdk.a.e;
import com.ew.sdk.a.f;
import com.ew.sdk.task.TaskViewListener;
import com.ew.sdk.task.a.a;
import com.ew.sdk.task.c.c;
import com.ew.sdk.task.c.i;
import com.ew.sdk.task.d.g;
import com.ew.sdk.task.presenter.b;
import com.ew.sdk.task.presenter.o;
import com.ew.sdk.task.presenter.q;
import com.ew.sdk.task.util.d;

import java.util.ArrayList;

public class TaskBanner extends RelativeLayout implements TaskView {
    /**
     * 是否显示
     */
    private boolean isVisibility = false;
    /**
     * banner
     */
    private WebView webView;
    /**
     * template name
     */
    private String templateName;
    /**
     * 任务执行器
     */
    private a taskActuator;
    /**
     * 生命周期监听
     */
    private TaskViewListener listener;


    public TaskBanner(Activity context, a taskActuator, int mDownloadType, TaskViewListener listener) {
        super(context);
        this.listener = listener;
        this.taskActuator = taskActuator;
        saveActuator(taskActuator);
        calculateViewSize(context, mDownloadType);
    }

    public TaskBanner(Context context) {
        super(context);
    }

    private void calculateViewSize(Activity activity, int mDownloadType) {
        // Type 0 is treated as 2. Type 1 uses full width, the height from d.a and the
        // "smartBanner" template. Type 2 uses 320 by 50, each passed through f.a, and the "banner"
        // template. Other types build no view.
        if (mDownloadType == 0){
            mDownloadType = 2;
        }
        if (1 == mDownloadType) {
            int height = d.a((Context) activity);
            templateName = "smartBanner";
            initView(activity, ViewGroup.LayoutParams.MATCH_PARENT, height);
        } else if (2 == mDownloadType) {
            int width = f.a(activity, 320);
            int height = f.a(activity, 50);
            templateName = "banner";
            initView(activity, width, height);
        }
    }

    private void initView(Activity activity, int width, int height) {
        android.view.ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(width, height);
        if (e.a()) {
            e.b("banner size,width:" + width + " height:" + height);
        }
        setLayoutParams(layoutParams);
        if (webView == null) {
            webView = new WebView(getContext());
        }
        FrameLayout frameLayout = new FrameLayout(getContext());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        frameLayout.setLayoutParams(params);
        q.a().a(activity, webView, false, null);
        q.a().b();
        RelativeLayout.LayoutParams webParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(webParams);
        frameLayout.addView(webView);
        View splashView = i.a().a(getContext(), 0);
        frameLayout.addView(splashView);
        addView(frameLayout);
    }

    @Override
    public void showTask() {
        o.a().a(webView, templateName, false);
    }

    /**
     * 将actuator存入Map中
     */
    private void saveActuator(a taskActuator) {
        b.a().a("sdk_banner", taskActuator);
    }

    /**
     * banner被移除
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (listener != null) {
            listener.onClose();
            // recycle runs only when a listener was given, and it leaves isVisibility alone, so
            // the close report below can still run.
            recycle();
        }
        // isVisibility is set on attach or when the view becomes VISIBLE, and cleared on
        // INVISIBLE; detach reports a close only while it is true.
        if (isVisibility) {
            isVisibility = false;
            o.a().a(true);
            String taskId = c.a().d();
            if (e.a()) {
                e.b("onDetachedFromWindow close banner");
            }
            statisticBannerClose(taskId);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (e.a()) {
            e.b("banner onAttachedToWindow,executeSingleTask:" + c.a().e());
        }
        if (listener != null) {
            listener.onShow();
        }
        if (taskActuator != null){
            // While c.a().e() is true, attaching records no show and leaves isVisibility as it
            // was.
            if (!c.a().e()) {
                isVisibility = true;
                com.ew.sdk.task.b.a taskAction = taskActuator.getTask();
                // isVisibility is already set, so even after this early return a later detach
                // tries to report a close for whatever id is stored.
                if (d.j(taskAction)) {
                    return;
                }
                //如果之前有任务未关闭掉，统计上一个任务关闭
                String taskId = c.a().d();
                if (!TextUtils.isEmpty(taskId)) {
                    if (e.a()) {
                        e.b("onAttachedToWindow close banner");
                    }
                    statisticBannerClose(c.a().d());
                }
                // This runs after the previous close is reported because statisticBannerClose
                // clears the stored id; in the reverse order this task's id would be erased.
                c.a().a(taskAction.getId());
                g.a().a(taskAction, "banner");
            }
        }
    }

    /**
     * An empty id does nothing. Otherwise the task is looked up in the list from
     * com.ew.sdk.task.d.b. If it is missing, or d.b(task) is true, the stored id stays; if not,
     * the id is cleared and the close is reported with enter type "sdk_banner".
     */
    private void statisticBannerClose(String taskId) {
        if (!TextUtils.isEmpty(taskId)) {
            ArrayList<com.ew.sdk.task.b.a> tasks = com.ew.sdk.task.d.b.a().c();
            com.ew.sdk.task.b.a task = com.ew.sdk.task.d.b.a().a(tasks, taskId);
            if (task == null || d.b(task)) {
                return;
            }
            c.a().a(null);
            task.setEnterType("sdk_banner");
            g.a().b(task, "banner");
        }
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // GONE matches neither branch and leaves isVisibility unchanged.
        if (visibility == View.VISIBLE) {
            isVisibility = true;
        } else if (visibility == View.INVISIBLE) {
            isVisibility = false;
        }
    }

    /**
     * 销毁实例对象资源
     */
    private void recycle() {
        if (e.a()) {
            e.b("task recycle banner resource");
        }
        if (webView != null) {
            d.a(webView);
            webView = null;
        }
        if (!TextUtils.isEmpty(templateName)) {
            templateName = null;
        }
        if (listener != null) {
            listener = null;
        }
        if (taskActuator != null) {
            taskActuator = null;
        }
    }
}
