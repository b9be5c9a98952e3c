/*
 * Exposes, under the module name "offer", static methods that each take an activity, mostly a
 * WebActivity, plus a string. Each either returns a string built from task data or drives a task
 * flow. Methods that work on the current task read the location stored under
 * "detailLocationTypeKey" in com.ew.sdk.task.d.a, resolve the matching flow through b.a().a, and
 * use its task. List and detail data are rendered by o.a(), with true for the list and false for
 * the detail. The remaining methods report screen size in dp, orientation and whether the device
 * counts as a pad.
 */
package com.ew.sdk.task.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.ew.sdk.task.view.TaskShowMsg;
import com.ew.sdk.task.view.WebActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OfferModule implements com.ew.sdk.a.b.i {
    private static final String TAG = "Task_OfferModule";

    public OfferModule() {
    }

    /**
     * Returns null only for a null activity. An empty or failed list fetch finishes the activity
     * but still returns the o.a() rendering of that null or empty list. The first call on an
     * activity whose isBack is false passes the list to d.g.a().a, unless c.c.a().f() holds, and
     * then sets isBack so later calls skip that step.
     */
    public static String getOfferDatas(WebActivity activity, String data) {
        if (com.ew.sdk.a.e.a()) {
            com.ew.sdk.a.e.b("Task_OfferModule load task list data");
        }

        ArrayList tasks = null;
        if (activity == null) {
            return null;
        } else {
            try {
                // Any exception from the fetch is printed and leaves tasks null.
                tasks = (ArrayList) o.a().b(true, com.ew.sdk.task.c.a.a().f(), "list");
            } catch (Exception exception) {
                exception.printStackTrace();
            }

            if (tasks == null || tasks.size() <= 0) {
                activity.finish();
            }

            if (!activity.isBack) {
                if (!com.ew.sdk.task.c.c.a().f()) {
                    com.ew.sdk.task.d.g.a().a(tasks);
                }

                activity.isBack = true;
            }

            return o.a().a(true, tasks);
        }
    }

    public static void gotoTaskDetial(WebActivity activity, String taskId) {
        if (com.ew.sdk.a.e.a()) {
            com.ew.sdk.a.e.b("Task_OfferModule click task list, taskId:" + taskId);
        }

        // The task is looked up by id and turned into a flow; if no flow results, the click is
        // ignored.
        com.ew.sdk.task.b.a task = com.ew.sdk.task.d.b.a().c(taskId);
        com.ew.sdk.task.a.a baseFlow = com.ew.sdk.task.a.b.a(task);
        if (baseFlow == null) {
            return;
        }

        baseFlow.setTask(task);
        // Sets the task's location to "list" and its enter type from c.a.a().g(). The flow is then
        // registered in d.b under "list" before o.a() starts it with true.
        task.setShowLocationType("list");
        task.setEnterType(com.ew.sdk.task.c.a.a().g());
        com.ew.sdk.task.d.b.a().a("list", baseFlow);
        o.a().a(activity, baseFlow, true);
    }

    public static String getTaskDetailData(WebActivity activity, String data) {
        // o.a().a(false) runs before the lookup, even when no flow is found and null is returned.
        o.a().a(false);
        String locationType = com.ew.sdk.task.d.a.a().a("detailLocationTypeKey");
        com.ew.sdk.task.a.a baseFlow = b.a().a(locationType);
        if (baseFlow == null) {
            return null;
        } else {
            com.ew.sdk.task.b.a task = baseFlow.getTask();
            // A task opened from the native location gets "sdk_native" as its enter type,
            // overriding any earlier value.
            if ("sdk_native".equals(locationType)) {
                task.setEnterType("sdk_native");
            }

            if (com.ew.sdk.a.e.a()) {
                com.ew.sdk.a.e.b("Task_OfferModule load show detail task data，task id:" + task.getId());
            }

            return o.a().a(false, task);
        }
    }

    public static void startAction(WebActivity activity, String data) {
        if (com.ew.sdk.a.e.a()) {
            com.ew.sdk.a.e.b("Task_OfferModule click detail page button, taskId:" + data);
        }

        String locationType = com.ew.sdk.task.d.a.a().a("detailLocationTypeKey");
        com.ew.sdk.task.a.a baseFlow = b.a().a(locationType);
        if (baseFlow == null) {
            return;
        }

        // The flow is started first. The task is then marked RUNNING and saved through d.b.a().a,
        // a step skipped when the flow has no task.
        o.a().a(activity, baseFlow, false);
        com.ew.sdk.task.b.a task = baseFlow.getTask();
        if (task != null) {
            task.setTaskState(com.ew.sdk.task.util.c.RUNNING);
            com.ew.sdk.task.d.b.a().a(task);
        }

    }

    public static void gotoOffer(WebActivity activity, String data) {
        if (com.ew.sdk.a.e.a()) {
            com.ew.sdk.a.e.b("Task_OfferModule gotoOffer");
        }

        String locationType = com.ew.sdk.task.d.a.a().a("detailLocationTypeKey");
        // Shows the task list only for the "list" location when util d.a() is false. Any other
        // location, for example "sdk_banner" or a null value, is passed to c.a.a().a before the
        // activity finishes.
        if ("list".equals(locationType) && !com.ew.sdk.task.util.d.a()) {
            if (activity != null) {
                activity.showTaskList();
            }

        } else {
            com.ew.sdk.task.c.a.a().a(locationType);
            activity.finish();
        }
    }

    public static void showRuleDetailCallBack(WebActivity activity, String data) {
        if (com.ew.sdk.a.e.a()) {
            com.ew.sdk.a.e.b("Task_OfferModule show rule now");
        }

        o.a().a(false);
        if (activity != null) {
            activity.showRule = true;
        }
    }

    public static String getShowBannerTaskData(Activity activity, String data) {
        return com.ew.sdk.task.d.b.a().d("sdk_banner");
    }

    public static String getShowNativeTaskData(Activity activity, String data) {
        return com.ew.sdk.task.d.b.a().d("sdk_native");
    }

    public static String getShowIntersTaskData(Activity activity, String data) {
        // The interstitial location is not fixed; util d.c() supplies it on each call.
        String locationType = com.ew.sdk.task.util.d.c();
        return com.ew.sdk.task.d.b.a().d(locationType);
    }

    public static void startExcuteTask(Activity activity, String data) {
        if (com.ew.sdk.a.e.a()) {
            com.ew.sdk.a.e.b("Task_OfferModule execute single task, msg:" + data);
        }

        JSONObject msg = null;

        // Malformed JSON is printed and ignored, and a missing "enterType" field yields the empty
        // string from optString. Example: {"enterType":"sdk_native"} looks up the flow under
        // "sdk_native". If its task exists and util d.b(task) is false, that location is set on
        // the task and the flow is started with true.
        try {
            msg = new JSONObject(data);
        } catch (JSONException exception) {
            exception.printStackTrace();
        }

        if (msg == null) {
            return;
        }

        String locationType = msg.optString("enterType");
        com.ew.sdk.task.a.a baseFlow = com.ew.sdk.task.d.b.a().b(locationType);
        if (baseFlow == null) {
            return;
        }

        com.ew.sdk.task.b.a task = baseFlow.getTask();
        if (task != null && !com.ew.sdk.task.util.d.b(task)) {
            task.setShowLocationType(locationType);
            o.a().a(activity, baseFlow, true);
        }
    }

    public static void exit(WebActivity activity, String data) {
        try {
            if (com.ew.sdk.a.e.a()) {
                com.ew.sdk.a.e.b("task js exist");
            }

            if (activity != null) {
                activity.finish();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }

    public static void copyToClipboard(WebActivity activity, String data) {
        if (com.ew.sdk.a.e.a()) {
            com.ew.sdk.a.e.b("Task_OfferModule copyToClipboard locationType：" + com.ew.sdk.task.c.a.a().i());
        }

        // TextUtils.isEmpty returns early on a null or empty location, before any lookup.
        if (TextUtils.isEmpty(com.ew.sdk.task.c.a.a().i())) {
            return;
        }

        com.ew.sdk.task.a.a baseFlow = b.a().a(com.ew.sdk.task.c.a.a().i());
        if (baseFlow == null) {
            return;
        }

        com.ew.sdk.task.b.a task = baseFlow.getTask();
        // Returns early when util d.a yields no copy info for the task. Otherwise the enter type
        // is reset from c.a.a().h() and the detail copy text and activity go to util d.a. A
        // success message from c.h.a().k() is shown, and d.g.a().b receives the task.
        com.ew.sdk.task.b.b copyInfo = com.ew.sdk.task.util.d.a(task);
        if (copyInfo == null) {
            return;
        }

        String detailCopy = copyInfo.getDetailCopy();
        task.setEnterType(com.ew.sdk.task.c.a.a().h());
        com.ew.sdk.task.util.d.a(activity, detailCopy);
        String successMsg = com.ew.sdk.task.c.h.a().k();
        TaskShowMsg.getInstance().showCopySuccessMsg(activity, successMsg);
        com.ew.sdk.task.d.g.a().b(task);
    }

    public static String getHeadAttribute(WebActivity activity, String data) {
        String result = "";

        try {
            HashMap<String, String> taskListAttr = com.ew.sdk.task.d.b.a().e();
            com.ew.sdk.task.c.h config = com.ew.sdk.task.c.h.a();
            JSONObject mJson = new JSONObject();
            Iterator<Map.Entry<String, String>> iterator;
            Map.Entry<String, String> entry;
            // With no stored attributes, the header falls back to a title from config.n() and a
            // fixed background colour value.
            if (taskListAttr == null) {
                mJson.put("headTitle", config.n());
                mJson.put("backgroudColor", "#DC2625");
            } else {
                iterator = taskListAttr.entrySet().iterator();

                while (iterator.hasNext()) {
                    entry = iterator.next();
                    // Only the "backgroudimg" entry is transformed, through util d.f; other
                    // entries are copied as they are. Example: {"backgroudimg":"x","title":"y"}
                    // gives backgroudimg as d.f("x") and title as "y".
                    if ("backgroudimg".equals(entry.getKey())) {
                        String backgroudImg = com.ew.sdk.task.util.d.f(entry.getValue());
                        mJson.put(entry.getKey(), backgroudImg);
                    } else {
                        mJson.put(entry.getKey(), entry.getValue());
                    }
                }
            }

            // These three keys are written after the map entries, so JSONObject.put replaces any
            // entry of the same name.
            mJson.put("earnRewards", config.d());
            mJson.put("copyButton", config.m());
            mJson.put("headDetail", config.l());
            result = mJson.toString();
        } catch (JSONException exception) {
            exception.printStackTrace();
        }

        return result;
    }

    public static boolean isPad(Activity activity, String data) {
        // A null activity reports false without calling com.ew.sdk.a.f.i.
        return activity != null && com.ew.sdk.a.f.i(activity);
    }

    public static int getScreenWidth(Activity activity, String data) {
        if (activity == null) {
            return 0;
        } else {
            WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
            if (wm == null) {
                return 0;
            } else {
                DisplayMetrics dm = new DisplayMetrics();
                wm.getDefaultDisplay().getMetrics(dm);
                // Converts pixels to dp and truncates: 1080 px at density 2.75 gives 392.7,
                // returned as 392. A null activity or WindowManager gives 0.
                int dp_widthPixels = (int) (dm.widthPixels / dm.density);
                if (com.ew.sdk.a.e.a()) {
                    com.ew.sdk.a.e.b("Task_OfferModule ScreenWidth:" + dp_widthPixels);
                }

                return dp_widthPixels;
            }
        }
    }

    public static int getScreenHeight(Activity activity, String data) {
        if (activity == null) {
            return 0;
        } else {
            WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
            if (wm == null) {
                return 0;
            } else {
                DisplayMetrics dm = new DisplayMetrics();
                wm.getDefaultDisplay().getMetrics(dm);
                // Same conversion for height: 1920 px at density 3.0 gives 640.
                int dp_heightPixels = (int) (dm.heightPixels / dm.density);
                if (com.ew.sdk.a.e.a()) {
                    com.ew.sdk.a.e.b("Task_OfferModule ScreenWidth:" + dp_heightPixels);
                }

                return dp_heightPixels;
            }
        }
    }

    /**
     * A null activity or configuration, or any orientation other than landscape, is treated as
     * portrait.
     */
    public static boolean isPortrait(Activity activity, String data) {
        if (activity == null) {
            return true;
        } else {
            Configuration configuration = activity.getResources().getConfiguration();
            if (configuration == null) {
                return true;
            } else {
                switch (configuration.orientation) {
                    case Configuration.ORIENTATION_PORTRAIT:
                        return true;
                    case Configuration.ORIENTATION_LANDSCAPE:
                        return false;
                    default:
                        return true;
                }
            }
        }
    }

    @Override
    public String getModuleName() {
        return "offer";
    }
}
