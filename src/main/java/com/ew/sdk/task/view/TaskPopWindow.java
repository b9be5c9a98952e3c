/*
 * Shows one task in a dialog whose content is a WebView that receives a named template. The
 * constructor stores the task actuator and derives a rule from the task. When a rule exists, it
 * picks the template name and the dialog size, builds the view tree and installs the dismiss
 * listener. showTask later hands the template to o and shows the dialog. A mainly downward drag on
 * the WebView or a tap on the close image ends the dialog, and the dismiss listener then passes
 * false to three singletons, may pass the task and its source page to g, and drops the actuator.
 */
package com.ew.sdk.task.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ew.sdk.R;
import com.ew.sdk.a.e;
import com.ew.sdk.a.f;
import com.ew.sdk.task.a.a;
import com.ew.sdk.task.b.b;
import com.ew.sdk.task.c.c;
import com.ew.sdk.task.c.i;
import com.ew.sdk.task.d.g;
import com.ew.sdk.task.presenter.o;
import com.ew.sdk.task.presenter.q;
import com.ew.sdk.task.util.d;

public class TaskPopWindow extends Dialog implements View.OnClickListener, TaskView {
    private static final String TAG = TaskPopWindow.class.getSimpleName();
    private RelativeLayout container;
    private WebView webView;
    private ImageView ivClose;
    private String templateName;
    /**
     * This is package-visible and nulled by both the dismiss listener and recycle, so every use
     * checks it for null first.
     */
    a taskActuator;

    public TaskPopWindow(Activity context, int themeResId, com.ew.sdk.task.b.a task, a taskActuator) {
        super(context, themeResId);
        this.taskActuator = taskActuator;
        // The actuator is saved before the rule is looked up, so it is stored even when no rule is
        // found.
        saveActuator(taskActuator);
        b tRule = d.a(task);
        // With no rule, the dialog gets no template name, content view or dismiss listener.
        if (tRule != null) {
            // 根据任务类型选择对应的模板,并记录模板名称,在展示时根据此变量得到详情模板
            matchTemplateName(tRule);
            calculateViewSize(context, tRule.isShowRule());
            setOnDismissListener(getOnDismissListener());
        }
    }

    /**
     * 计算弹窗的宽高
     */
    private void calculateViewSize(Activity context, boolean taskInformationShow) {
        //根据传入模板的高宽设定window的大小
        int w;
        // With the rule shown and d.b(context) true, the box is 254 wide and 452 tall; when d.b is
        // false the same numbers swap to 452 by 254. Without the rule it is 320 by 250 whatever
        // d.b returns. Each number goes through f.a before reaching initView.
        int h;
        if (taskInformationShow) {
            if (d.b(context)) {
                w = 254;
                h = 452;
            } else {
                w = 452;
                h = 254;
            }
        } else {
            w = 320;
            h = 250;
        }
        initView(context, f.a(context, w), f.a(context, h), taskInformationShow);
    }

    private void initView(Activity context, int w, int h, boolean showRule) {
        // Each field is created only on first use and reused when already set.
        if (container == null) {
            container = new RelativeLayout(getContext());
        }
        RelativeLayout.LayoutParams conPl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        conPl.addRule(RelativeLayout.CENTER_IN_PARENT);
        container.setLayoutParams(conPl);
        FrameLayout frameLayout = new FrameLayout(getContext());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w,
                h);
        frameLayout.setLayoutParams(params);
        frameLayout.setBackgroundColor(Color.TRANSPARENT);
        // The rule can be added after setLayoutParams because params is the same object the
        // FrameLayout holds.
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        if (webView == null) {
            webView = new WebView(getContext());
        }
        // q is set up here before its b() call and with false; WebActivity calls the pair in the
        // reverse order and passes true.
        q.a().a(context, webView, false, null);
        q.a().b();
        RelativeLayout.LayoutParams wvPl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(wvPl);
        webView.setBackgroundColor(Color.TRANSPARENT);
        // Because the listener returns true for every event, the WebView's own onTouchEvent is not
        // called for touches on it.
        webView.setOnTouchListener(getOnTouchListener());
        frameLayout.addView(webView);

        if (ivClose == null) {
            ivClose = new ImageView(getContext());
        }
        FrameLayout.LayoutParams closeLayoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        ivClose.setOnClickListener(this);

        closeLayoutParams.gravity = Gravity.END;
        int margin = f.a(getContext(), 8);
        closeLayoutParams.setMargins(0, margin, margin, 0);
        ivClose.setLayoutParams(closeLayoutParams);
        // When the rule is shown, the white close image is used only if d.b is true, the same
        // condition that picked the 254 by 452 size; every other case uses the black one.
        if (showRule) {
            if (d.b(getContext())) {
                ivClose.setImageResource(R.mipmap.ew_task_white_close);
            } else {
                ivClose.setImageResource(R.mipmap.ew_task_blackclose);
            }

        } else {
            ivClose.setImageResource(R.mipmap.ew_task_blackclose);
        }
        frameLayout.addView(ivClose);
        // This evaluates to 0 only if either size equals MATCH_PARENT, otherwise 1; WebActivity
        // passes 0 to the same call.
        int orientation = w == RelativeLayout.LayoutParams.MATCH_PARENT || h == RelativeLayout.LayoutParams.MATCH_PARENT ? 0 : 1;
        frameLayout.addView(i.a().a(getContext(), orientation));
        // The WebView, the close image and the view from i.a().a are stacked in that order, so
        // each later view is drawn above the earlier ones.
        container.addView(frameLayout);
        setContentView(container);
    }

    /**
     * 根据是否显示规则选择弹窗对应尺寸的模板
     */
    private void matchTemplateName(b task) {
        // A null rule falls to interstitialDesc; interstitial pairs with the rule-shown sizes in
        // calculateViewSize.
        if (task != null && task.isShowRule()) {
            templateName = "interstitial";
        } else {
            templateName = "interstitialDesc";
        }
    }

    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }
        // Clicks from any other view are ignored.
        if (view == ivClose) {
            dismiss();
        }
    }

    @Override
    public void showTask() {
        o.a().a(webView, templateName, false);
        show();
        if (taskActuator != null) {
            com.ew.sdk.task.b.a task = taskActuator.getTask();
            g.a().a(task, "PopWindow");
        }
    }

    /**
     * 缓存弹窗的任务执行器
     */
    private void saveActuator(a taskActuator) {
        // The key is the same com.ew.sdk.task.c.a.a().c() value that the dismiss listener compares
        // with sdk_banner and uses as the page name.
        com.ew.sdk.task.presenter.b.a().a(com.ew.sdk.task.c.a.a().c(), taskActuator);
    }

    /**
     * 弹窗隐藏后的处理逻辑
     */
    private DialogInterface.OnDismissListener getOnDismissListener() {
        return new DialogInterface.OnDismissListener() {// 弹窗隐藏后的处理逻辑
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (e.a()) {
                    e.b("TaskPopWindow pop window dismiss");
                }
                // These three calls run before the actuator is examined, so they happen even after
                // the actuator has been cleared.
                com.ew.sdk.task.c.a.a().a(false);
                c.a().a(false);
                o.a().a(false);
                if (taskActuator != null) {
                    com.ew.sdk.task.b.a task = taskActuator.getTask();
                    // When c.a().e() is true, the page handling is skipped but the actuator is
                    // still cleared below.
                    if (!c.a().e()) {
                        String lastPage;
                        // For the sdk_banner key, the page name becomes popwindow and the task is
                        // stored again under sdk_banner with its banner pop-window flag off; any
                        // other key is used as the page name directly.
                        if ("sdk_banner".equals(com.ew.sdk.task.c.a.a().c())) {
                            lastPage = "popwindow";
                            task.setBannerPopWindow(false);
                            //变更了状态,需要再次缓存
                            com.ew.sdk.task.presenter.b.a().a(task, "sdk_banner");
                        } else {
                            lastPage = com.ew.sdk.task.c.a.a().c();
                        }
                        // g.a().b runs only when both c.a().e() and c.a().c() return false.
                        if (!c.a().c()) {
                            g.a().b(task, lastPage);
                        }
                    }
                    // Once this is cleared, a later dismiss skips the task branch, while i.a().b()
                    // still runs each time.
                    taskActuator = null;
                }
                i.a().b();
            }
        };
    }

    private View.OnTouchListener getOnTouchListener() {
        return new View.OnTouchListener() {
            // These keep the down position for the whole gesture, so each move is measured from
            // the start and a slow drag still adds up.
            float x;
            float y;
            int scaledTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        x = event.getX();
                        y = event.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float dy = event.getY() - y;
                        float dx = event.getX() - x;
                        // Only a mainly downward drag counts: the vertical gain must be positive
                        // and greater than the horizontal drift, and it must pass the touch slop.
                        // For example, with a 16 px slop, a drag of 20 down and 5 across closes
                        // the dialog, and 10 down does not. The slop is scaled to the density.
                        if (dy > Math.abs(dx)) {
                            float slidingY = Math.abs(dy);
                            if (slidingY > scaledTouchSlop) {
                                // A Dialog's onBackPressed cancels it when it is cancelable, and
                                // cancelling also fires the dismiss listener.
                                onBackPressed();
                            }
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        break;
                }
                // Consuming ACTION_DOWN keeps the later move events coming to this listener.
                return true;
            }
        };
    }

    /**
     * Each field is nulled after its own cleanup, and the dialog is not dismissed here. Afterwards
     * the instance holds no views, template or actuator, so this belongs after the dialog is
     * finished with.
     */
    public void recycle() {
        if (e.a()) {
            e.b("task recycle popWidow resource");
        }
        if (container != null) {
            container.removeAllViews();
            container = null;
        }
        if (webView != null) {
            d.a(webView);
            webView = null;
        }
        if (!TextUtils.isEmpty(templateName)) {
            templateName = null;
        }
        if (ivClose != null) {
            ivClose = null;
        }
        if (taskActuator != null) {
            taskActuator = null;
        }
    }
}
