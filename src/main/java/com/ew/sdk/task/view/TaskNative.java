/*
 * Shows a task as a native ad: a RelativeLayout that holds a frame with a transparent WebView and,
 * stacked over it, a second view from i.a(). The size depends on f.i, and the template is picked
 * from the task's native style. The actuator is stored under "sdk_native". Each time the window
 * becomes visible, the task is either recorded as shown, at most once per showing, or replaced
 * through reloadNative when d.j says so. Detach reports a close once, and only after a show; a
 * detach with a listener then releases the WebView and the fields.
 */
package com.ew.sdk.task.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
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
import com.ew.sdk.task.b.b;
import com.ew.sdk.task.c.c;
import com.ew.sdk.task.c.i;
import com.ew.sdk.task.d.g;
import com.ew.sdk.task.presenter.o;
import com.ew.sdk.task.presenter.q;
import com.ew.sdk.task.util.d;

/**
 * 原生广告
 */
public class TaskNative extends RelativeLayout implements TaskView {
    /**
     * 原生广告
     */
    private WebView webView;
    /**
     * 任务执行器
     */
    private a taskActuator;
    /**
     * template name
     */
    private String templateName;
    /**
     * 是否已经统计过次数
     */
    private boolean countShow = false;
    /**
     * countShow and countClose work as a pair. A show sets countShow and clears countClose. Detach
     * reports a close only when countShow is set and countClose is not, then sets countClose, so
     * each show gets at most one close report.
     */
    private boolean countClose = false;
    /**
     * 生命周期监听
     */
    private TaskViewListener mListener;

    public TaskNative(Context context) {
        super(context);
    }

    public TaskNative(Activity context, com.ew.sdk.task.b.a taskAction, a taskActuator, TaskViewListener listener) {
        super(context);
        this.taskActuator = taskActuator;
        this.mListener = listener;
        saveActuator(taskActuator);
        calculateViewSize(context);
        matchNativeTemplateName(taskAction);
    }

    private void calculateViewSize(Activity activity) {
        // When f.i(getContext()) is true the base size doubles, 640 by 500 instead of 320 by 250,
        // and both values then go through f.a.
        int width, height;
        if (f.i(getContext())) {
            width = 640;
            height = 500;
        } else {
            width = 320;
            height = 250;
        }
        width = f.a(activity, width);
        height = f.a(activity, height);
        initView(activity, width, height);
    }

    private void initView(Activity activity, int width, int height) {
        LayoutParams layoutParams = new LayoutParams(width, height);
        setLayoutParams(layoutParams);
        if (webView == null) {
            webView = new WebView(getContext());
        }
        q.a().a(activity, webView, false, null);
        q.a().b();
        ViewGroup.LayoutParams webParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(webParams);
        // The background is transparent so the host shows through wherever the page draws nothing.
        webView.setBackgroundColor(Color.TRANSPARENT);
        FrameLayout frameLayout = new FrameLayout(getContext());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        frameLayout.setLayoutParams(params);
        frameLayout.addView(webView);
        View splashView = i.a().a(getContext(), 0);
        frameLayout.addView(splashView);
        if (e.a()) {
            e.b(" native add webView");
        }
        addView(frameLayout);
    }


    /**
     * 按sdk.native.style选择模板，为空时按default处理：
     * photo使用nativeHasResource；
     * default根据任务内容是否显示规则，使用nativeRule或nativeDesc。
     */
    private void matchNativeTemplateName(com.ew.sdk.task.b.a taskAction) {
        // Styles other than "photo" and "default", or a null from d.a, leave templateName as it
        // was, which is null on the first build.
        String nativeStyle = taskAction.getTaskContent().getSdkNativeStyle();
        if (TextUtils.isEmpty(nativeStyle)) {
            nativeStyle = "default";
        }
        if ("photo".equals(nativeStyle)) {
            templateName = "nativeHasResource";
        } else if ("default".equals(nativeStyle)) {
            b nativeInfo = d.a(taskAction);
            if (nativeInfo != null) {
                if (nativeInfo.isShowRule()) {
                    templateName = "nativeRule";
                } else {
                    templateName = "nativeDesc";
                }
            }
        }
    }

    @Override
    public void showTask() {
        o.a().a(webView, templateName, false);
    }

    /**
     * 将actuator存入Map中
     */
    private void saveActuator(a taskActuator) {
        com.ew.sdk.task.presenter.b.a().a("sdk_native", taskActuator);
    }


    /**
     * 原生广告
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // h(false) undoes the h(true) made on attach and when the view becomes visible.
        com.ew.sdk.task.c.a.a().h(false);
        o.a().a(true);
        //防止统计多次关闭
        if (!countClose && countShow) {
            countClose = true;
            // When c.a().g() is false the close goes through com.ew.sdk.task.c.o; otherwise only
            // c.a().e(false) runs.
            if (!c.a().g()) {
                com.ew.sdk.task.c.o.a().b();
            } else {
                c.a().e(false);
            }
        }
        if (mListener != null) {
            mListener.onClose();
            // The WebView and fields are released only when a listener was supplied.
            recycle();
        }
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Only VISIBLE is handled here; hiding does not call h(false), only detach does.
        if (visibility == View.VISIBLE) {
            com.ew.sdk.task.c.a.a().h(true);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        com.ew.sdk.task.c.a.a().h(true);
        if (mListener != null) {
            mListener.onShow();
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (e.a()) {
            e.b("task onWindowVisibilityChanged");
        }
        if (visibility == View.VISIBLE) {
            // Without an actuator or a task, for example after recycle has cleared the actuator,
            // nothing happens.
            if (taskActuator == null) {
                return;
            }
            com.ew.sdk.task.b.a taskAction = taskActuator.getTask();
            if (taskAction == null) {
                return;
            }
            com.ew.sdk.task.presenter.f.a().a(false);
            if (d.j(taskAction)) {
                if (e.a()) {
                    e.b("task reload native task");
                }
                // countShow is cleared first so that reloadNative records a show for the new task.
                countShow = false;
                reloadNative();
            } else {
                // A task already counted for this showing is not recorded again when the window
                // becomes visible once more.
                if (!countShow) {
                    countShow = true;
                    countClose = false;
                    g.a().a(taskAction, "native");
                }
            }
        }
    }

    private void reloadNative() {
        // The rebuild uses com.ew.sdk.plugin.i.b as its Activity, so when that is null nothing
        // changes and the current task stays.
        if (com.ew.sdk.plugin.i.b == null) {
            return;
        }
        o.a().a(true);
        // The result is cast to a task; a null result leaves the current views in place and only
        // logs.
        Object obj = o.a().b(false, com.ew.sdk.task.c.a.a().u(), "sdk_native");
        if (obj != null) {
            com.ew.sdk.task.b.a taskAction = (com.ew.sdk.task.b.a) obj;
            // The old frame with its WebView is removed and the WebView released first, so
            // calculateViewSize builds a new one rather than reusing it.
            removeAllViews();
            d.a(webView);
            webView = null;
            if (e.a()) {
                e.b("task new native,taskId:" + taskAction.getId() + " state:" + taskAction.getTaskState());
            }
            a taskActuator = com.ew.sdk.task.a.b.a(taskAction);
            if (taskActuator == null) {
                return;
            }
            // Enter type and show location are both set to "sdk_native" before the new actuator is
            // stored.
            taskAction.setEnterType("sdk_native");
            taskActuator.setTask(taskAction);
            taskAction.setShowLocationType("sdk_native");
            //保存新的actuator
            this.taskActuator = null;
            this.taskActuator = taskActuator;
            saveActuator(taskActuator);
            // Rebuilding adds another frame in place of the removed one.
            calculateViewSize(com.ew.sdk.plugin.i.b);
            matchNativeTemplateName(taskAction);
            showTask();
            // When called from onWindowVisibilityChanged this branch always runs, since countShow
            // was just cleared there; c.a().e(false) is reset along with the show report.
            if (!countShow) {
                countShow = true;
                countClose = false;
                c.a().e(false);
                g.a().a(taskAction, "native");
            }
        } else {
            if (e.a()) {
                e.b("task == null");
            }
        }
    }

    /**
     * 销毁实例对象资源
     */
    private void recycle() {
        // countShow and countClose keep their values; only the WebView, template, listener and
        // actuator are dropped.
        if (e.a()) {
            e.b("task recycle native resource");
        }
        if (webView != null) {
            d.a(webView);
            webView = null;
        }
        if (!TextUtils.isEmpty(templateName)) {
            templateName = null;
        }
        if (mListener != null) {
            mListener = null;
        }
        if (taskActuator != null) {
            taskActuator = null;
        }
    }
}
