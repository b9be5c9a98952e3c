/*
 * Reports Home key presses by listening for the close-system-dialogs broadcast and calling the
 * listener when its "reason" extra is "homekey". startWatch registers the receiver on the given
 * context and stopWatch unregisters it, so the two calls go in pairs. The listener may be set
 * before or after starting, because it is read each time a broadcast arrives.
 */
package com.ew.sdk.nads.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public final class HomeWatcher {

    private Context context;
    // 系统Home键广播监听器
    private HomeRecevier homeReceiver;
    private HomeWatcher.OnHomePressedListener homePressedListener;
    private IntentFilter closeDialogFilter;

    public HomeWatcher(Context context){
        this.context = context;
        homeReceiver = new HomeRecevier();
        closeDialogFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
    }
    /**
     * 开始监听
     */
    public void startWatch() {
        if (homeReceiver != null) {
            context.registerReceiver(homeReceiver, closeDialogFilter);
        }
    }
    /**
     * 结束监听
     */
    public void stopWatch() {
        if (homeReceiver != null) {
            try {
                // unregisterReceiver throws IllegalArgumentException for a receiver that is not
                // registered, so stopping twice, or without a start, is ignored.
                context.unregisterReceiver(homeReceiver);
            } catch (Exception e) {

            }
        }
    }

     /** Home监听器 */
    public interface OnHomePressedListener {
        void onHomePressed();
    }
    /** 设置监听 */
    public void setOnHomePressedListener(OnHomePressedListener listener) {
        this.homePressedListener = listener;
    }

    class HomeRecevier extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
                String reason = intent.getStringExtra("reason");
                if (reason != null) {
                    if (homePressedListener != null && reason.equals("homekey")) {
                        // 执行回调
                        homePressedListener.onHomePressed();
                    }
                }
            }
        }
    }
}
