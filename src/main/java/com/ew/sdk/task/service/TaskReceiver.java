/*
 * Receives broadcasts and, only when d.e() returns true, passes each intent unchanged to
 * a.a().a(intent); otherwise it drops the intent.
 */
package com.ew.sdk.task.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ew.sdk.task.util.d;

/**
 * 任务广播接收器
 */
public class TaskReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (d.e()) {
            a.a().a(intent);
        }
    }
}
