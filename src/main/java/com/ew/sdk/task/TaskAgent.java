/*
 * Static entry points let a host app query, show and configure tasks, and most query and lifecycle
 * methods do nothing or return false unless d.e() holds. Display calls turn an int task type into
 * a task id through com.ew.sdk.task.c.o before handing off to i.a(). The view builders take their
 * activity from the static com.ew.sdk.plugin.i.b. The flag showHomeInter is shared:
 * showTaskInterstitialView sets it for the "home" type and hasBannerTaskData clears it. Listener
 * and reward setters forward straight to a.a() or l.a(), and onDestroy sets both listeners back to
 * null.
 */
package com.ew.sdk.task;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.ew.sdk.a.e;
import com.ew.sdk.plugin.p;
import com.ew.sdk.plugin.w;
import com.ew.sdk.task.c.a;
import com.ew.sdk.task.c.c;
import com.ew.sdk.task.c.i;
import com.ew.sdk.task.c.l;
import com.ew.sdk.task.d.b;
import com.ew.sdk.task.d.g;
import com.ew.sdk.task.presenter.o;
import com.ew.sdk.task.util.d;
import com.ew.sdk.task.view.TaskShowMsg;

import java.util.HashMap;

public class TaskAgent {
    /**
     * Flipped on each initData call while d.e() holds, so o.a receives a new a_2 on the first,
     * third, fifth call and so on, and not on the calls between.
     */
    private static boolean isInit = false;
    /**
     * Set by a "home" interstitial request and consumed by the next hasBannerTaskData call that
     * reaches its check.
     */
    private static boolean showHomeInter = false;

    public TaskAgent() {
    }

    public static void initData(Context context) {
        if (d.e()) {
            if (!isInit) {
                isInit = true;
                o.a(new a_2());
            } else {
                isInit = false;
            }

        }
    }

    /**
     * Calls l.a().b() before asking a.a() whether a task exists for the type and location. When
     * none exists, b.a().b() runs before the result is returned, and the debug log includes p.k.
     */
    public static boolean hasData(int taskType, boolean isInter, String locationType) {
        if (!d.e()) {
            return false;
        } else {
            l.a().b();
            boolean hasTask = a.a().a(taskType, isInter, locationType);
            if (!hasTask) {
                b.a().b();
            }

            if (e.a()) {
                e.b("task hasTask:" + hasTask + " locationType:" + locationType + " serviceTaskType:" + p.k);
            }

            return hasTask;
        }
    }

    public static void showTaskByDialog(Activity activity, int taskType, String locationType) {
        // Uses "popwindow" as the description.
        showTaskByDialog(activity, taskType, locationType, "popwindow");
    }

    public static void showTaskByDialog(Activity activity, int taskType, String locationType, String desInfo) {
        String taskId = com.ew.sdk.task.c.o.a().a(taskType);
        i.a().a(activity, taskId, locationType, desInfo, null);
    }

    public static void showTaskList(Activity activity, int taskType, String locationType) {
        String taskId = com.ew.sdk.task.c.o.a().a(taskType);
        i.a().a(activity, taskId, locationType);
    }

    public static View getTaskBannerView(int taskType, TaskViewListener taskViewListener) {
        // Uses whatever activity com.ew.sdk.plugin.i.b holds at call time.
        Activity context = com.ew.sdk.plugin.i.b;
        return i.a().a(context, taskType, taskViewListener);
    }

    public static View getTaskNativeView(TaskViewListener taskViewListener) {
        Activity context = com.ew.sdk.plugin.i.b;
        return i.a().a(context, taskViewListener);
    }

    public static void showTaskInterstitialView(String taskType, TaskViewListener taskViewListener) {
        Activity context = com.ew.sdk.plugin.i.b;
        // Comparing from the literal means a null taskType just leaves the flag unchanged.
        if ("home".equals(taskType)) {
            showHomeInter = true;
        }
        i.a().a(context, taskType, taskViewListener);
    }

    /**
     * Checks run in order, and the first that matches returns false. Only the home-interstitial
     * check changes state: it clears showHomeInter, so the flag blocks just one banner check.
     * Example: if a.a().q() and c.a().c() are false but showHomeInter is true, this call returns
     * false and resets the flag, so an identical next call moves on to a.a().j().
     */
    public static boolean hasBannerTaskData() {
        if (!d.e()) {
            return false;
        } else if (a.a().q()) {
            if (e.a()) {
                e.b("task hasTask banner false,showing native");
            }

            return false;
        } else if (c.a().c()) {
            if (e.a()) {
                e.b("task hasTask banner false,showIngDetailIng");
            }

            return false;
        } else if (showHomeInter) {
            showHomeInter = false;
            if (e.a()) {
                e.b("task hasTask banner false, showing home interstitial");
            }

            return false;
        } else if (a.a().j()) {
            if (e.a()) {
                e.b("task hasTask banner false, execute interstitial");
            }

            return false;
        } else if (c.a().b()) {
            if (e.a()) {
                e.b("task hasTask banner false,showing showBannerRule");
            }

            return false;
        } else if (c.a().e()) {
            if (e.a()) {
                e.b("task hasTask banner false,executeIng showBannerRule");
            }

            return false;
        } else if (a.a().e()) {
            if (e.a()) {
                e.b("task hasTask banner false,showTaskListIng");
            }

            return false;
        } else {
            // The task type for the lookup comes from b.a().e keyed by the banner location, and
            // isInter is passed as false.
            boolean hasTask = hasData(b.a().e("sdk_banner"), false, "sdk_banner");
            if (e.a()) {
                e.b("task hasTask:" + hasTask + ",locationType banner");
            }

            return hasTask;
        }
    }

    public static boolean hasNativeTaskData() {
        if (!d.e()) {
            return false;
        } else {
            boolean hasTask = hasData(b.a().e("sdk_native"), false, "sdk_native");
            if (e.a()) {
                e.b("task hasTask:" + hasTask + ",locationType:native");
            }

            return hasTask;
        }
    }

    public static boolean hasInterstitialTaskData() {
        if (!d.e()) {
            return false;
        } else {
            // Passes false for isInter here as well, with the location "sdk_inter".
            boolean hasTask = hasData(b.a().e("sdk_inter"), false, "sdk_inter");
            if (e.a()) {
                e.b("task hasTask:" + hasTask + ",locationType:interstitial");
            }

            return hasTask;
        }
    }

    public static void statisticalWindowEvent(String windowType) {
        g.a().a(windowType);
    }

    public static void setCoinUnit(String unit) {
        l.a().b(unit);
    }

    public static void setCoinCurrency(float coinCurrency) {
        l.a().a(coinCurrency);
    }

    public static void setOfferNotShowCoins() {
        // Always passes false.
        a.a().f(false);
    }

    public static void setRewardsIcon(String icon) {
        l.a().a(icon);
    }

    public static void setRewardsCount(int count) {
        l.a().a(count);
    }

    public static void isOpenRemindDialog(boolean isOpen) {
        a.a().j(isOpen);
    }

    public static void setRewardsListener(b_2 taskRewardsListener) {
        a.a().a(taskRewardsListener);
    }

    public static void setTaskActiveListener(w listener) {
        a.a().a(listener);
    }

    public static void setRewards(String language, String title, String actionUrl, int coinNum, float coinCurrency) {
        a.a().a(language, title, actionUrl, coinNum, coinCurrency);
    }

    public static void setTaskListHead(String backgroundImg, String copyBtn, String ruleDesc) {
        a.a().a(backgroundImg, copyBtn, ruleDesc);
    }

    public static void setTaskFinished(String taskId, boolean finishTaskOnly) {
        if (e.a()) {
            e.b("complete task:" + taskId);
        }

        a.a().a(taskId, finishTaskOnly);
    }

    /**
     * Only when a.a().l() holds does it call e(false) and then d(true) on a.a().
     */
    public static void onRestart() {
        if (d.e()) {
            if (e.a()) {
                e.b("Task_PeiQiPig task share onRestart");
            }

            if (a.a().l()) {
                a.a().e(false);
                a.a().d(true);
            }

        }
    }

    /**
     * First clears the a.a() and c.a() flags and the pending reward task in TaskShowMsg. It then
     * calls i.a().b(), f.a().a(false), i.a().a(activity) and f.a().b() in that order, so those
     * later calls run with the flags already reset.
     */
    public static void selfOnResume(final Activity activity) {
        if (d.e()) {
            if (e.a()) {
                e.b("Task_PeiQiPig task share selfOnResume");
            }

            a.a().c(false);
            a.a().e(false);
            TaskShowMsg.getInstance().setShowRewardTask(null);
            c.a().c(false);
            c.a().b(false);
            c.a().a(false);
            a.a().b(false);
            i.a().b();
            com.ew.sdk.task.presenter.f.a().a(false);
            i.a().a(activity);
            com.ew.sdk.task.presenter.f.a().b();
        }
    }

    /**
     * Sets both listeners to null and calls a(false) on com.ew.sdk.task.c.f. It then passes a null
     * map to b.a().a and 0L to c.f.a().a.
     */
    public static void onDestroy(Context context) {
        if (d.e()) {
            a.a().a((w)null);
            com.ew.sdk.task.c.f.a().a(false);
            a.a().a((b_2)null);
            if (!d.e()) {
                return;
            }

            e.b("task onDestroy");
            b.a().a((HashMap)null);
            com.ew.sdk.task.c.f.a().a(0L);
        }
    }
}
