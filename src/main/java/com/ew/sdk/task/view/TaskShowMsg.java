/*
 * Holds one process-wide instance that remembers a single task whose reward is to be announced.
 * Both the toast and the reward dialog are shown by posting a Runnable to i.a. showRewardsMsg
 * derives the reward from the stored task and clears the task after posting the dialog, so one
 * stored task leads to at most one dialog.
 */
package com.ew.sdk.task.view;

import android.app.Activity;
import android.widget.Toast;

import com.ew.sdk.R;
import com.ew.sdk.a.e;
import com.ew.sdk.plugin.i;
import com.ew.sdk.task.b.a;
import com.ew.sdk.task.b.b;
import com.ew.sdk.task.util.d;

public class TaskShowMsg {
    private static final String TAG = "TaskShowMsg";
    private static final TaskShowMsg taskShowMsg = new TaskShowMsg();
    /**
     * This is null until setShowRewardTask is called, and it is set back to null after a dialog is
     * posted.
     */
    private a showRewardTask = null;

    private TaskShowMsg() {

    }

    public static TaskShowMsg getInstance() {
        return taskShowMsg;
    }

    private a getShowRewardTask() {
        return showRewardTask;
    }

    public void setShowRewardTask(a showRewardTask) {
        this.showRewardTask = showRewardTask;
    }

    public void showCopySuccessMsg(final Activity context, final String msg) {
        // Nothing is shown when i.a is null; the toast itself is created inside the posted
        // Runnable.
        if (i.a == null) {
            return;
        }
        i.a.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void showRewardsMsg(Activity context) {
        //保存了领取奖励的任务
        b rule = d.a(getShowRewardTask());
        // An early return here keeps the stored task, so a later call can still show it once a
        // rule exists and s() returns true.
        if (rule == null || !com.ew.sdk.task.c.a.a().s()) {
            return;
        }
        String rewardsName = rule.getRewardsName();
        com.ew.sdk.task.b.d info = com.ew.sdk.task.d.b.a().d();
        int rewards = d.a(getShowRewardTask(), rule, info);
        // A reward of zero or less shows nothing and also leaves the task stored.
        if (rewards <= 0) {
            return;
        }
        // For a reward of 5, this gives " 5 " plus the rewards name, and the leading space
        // separates it from the dialog's prefix.
        String msg = " " + rewards + " " + rewardsName;
        if (e.a()) {
            e.b(" remind rewards msg dialog:" + msg + " taskId:" + getShowRewardTask().getId());
        }
        showRewardsDialog(context, msg);
        setShowRewardTask(null);
    }

    private void showRewardsDialog(final Activity context, final String msg) {
        if (i.a == null) {
            return;
        }
        i.a.post(new Runnable() {
            @Override
            public void run() {
                TaskRewardsMsgDialog dialog = new TaskRewardsMsgDialog(context, R.style.ew_task_wrap_dialog, msg);
                // The dialog is created even for a finishing activity, but it is shown only while
                // the activity is not finishing.
                if (context != null && !context.isFinishing()) {
                    dialog.show();
                }
            }
        });
    }
}
