/*
 * Shows a reward message in a dialog built from the ew_rewardsmsg_dialog layout. Its title, button
 * text and message prefix come from h.a(), and the rest of the message comes from the constructor.
 * The views are looked up and filled in onCreate, and either the button or the close image
 * dismisses the dialog.
 */
package com.ew.sdk.task.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ew.sdk.R;
import com.ew.sdk.task.c.h;

class TaskRewardsMsgDialog extends Dialog implements View.OnClickListener {
    private TextView tvRewardsMsg;
    private String mMsg;

    public TaskRewardsMsgDialog(Context context, int themeResId, String msg) {
        super(context, themeResId);
        // The message is only kept here; it is joined to the prefix when onCreate runs on the
        // first show.
        mMsg = msg;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ew_rewardsmsg_dialog);
        // Outside touches do not close the dialog, so only the button, the close image or other
        // dialog keys can close it.
        setCanceledOnTouchOutside(false);
        initView();
        showRewardsMsg();
    }

    private void initView() {
        TextView tvButton = findViewById(R.id.ew_tvButton);
        TextView tvTitle = findViewById(R.id.ew_tv_congratulations);
        ImageView ivClose = findViewById(R.id.ew_ivClose);
        tvRewardsMsg = findViewById(R.id.ew_tv_rewards_msg);
        if (tvTitle != null) {
            tvTitle.setText(h.a().i());
        }
        if (tvButton != null) {
            tvButton.setText(h.a().h());
            tvButton.setOnClickListener(this);
        }
        ivClose.setOnClickListener(this);
    }

    private void showRewardsMsg() {
        if (tvRewardsMsg != null) {
            // The prefix is followed directly by mMsg, which TaskShowMsg builds with a leading
            // space; a reward of 5 named X gives the prefix plus " 5 X".
            tvRewardsMsg.setText(h.a().j() + mMsg);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        // Both ids take the same path: dismiss, then drop the message view reference.
        if (v.getId() == R.id.ew_tvButton) {
            dismiss();
            if (tvRewardsMsg != null) {
                tvRewardsMsg = null;
            }
        } else if (v.getId() == R.id.ew_ivClose) {
            dismiss();
            if (tvRewardsMsg != null) {
                tvRewardsMsg = null;
            }
        }
    }
}
