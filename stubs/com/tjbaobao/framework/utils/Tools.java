// Stand-in replacement for the TJ framework's Tools, written from this app's callers.
package com.tjbaobao.framework.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.tjbaobao.framework.base.BaseApplication;

public class Tools {
    private static final long CLICK_INTERVAL = 500;
    private static long lastClickTime = -CLICK_INTERVAL;

    private static SharedPreferences getSharedPreferences() {
        return BaseApplication.context.getSharedPreferences("tj_config", Context.MODE_PRIVATE);
    }

    /** The stored value for key, typed by def's class; def when unset. */
    public static Object getSharedPreferencesValue(String key, Object def) {
        SharedPreferences sp = getSharedPreferences();
        if (def instanceof String) return sp.getString(key, (String) def);
        if (def instanceof Integer) return sp.getInt(key, (Integer) def);
        if (def instanceof Boolean) return sp.getBoolean(key, (Boolean) def);
        if (def instanceof Long) return sp.getLong(key, (Long) def);
        if (def instanceof Float) return sp.getFloat(key, (Float) def);
        return def;
    }

    public static void setSharedPreferencesValue(String key, Object value) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        if (value instanceof String) editor.putString(key, (String) value);
        else if (value instanceof Integer) editor.putInt(key, (Integer) value);
        else if (value instanceof Boolean) editor.putBoolean(key, (Boolean) value);
        else if (value instanceof Long) editor.putLong(key, (Long) value);
        else if (value instanceof Float) editor.putFloat(key, (Float) value);
        editor.apply();
    }

    /** True when called again within CLICK_INTERVAL ms of the last accepted click. */
    public static boolean cantOnclik() {
        long now = SystemClock.uptimeMillis();
        if (now - lastClickTime < CLICK_INTERVAL) return true;
        lastClickTime = now;
        return false;
    }

    public static int dpToPx(int dp) {
        return Math.round(dp * BaseApplication.context.getResources().getDisplayMetrics().density);
    }

    /** Press feedback: the view is dimmed while pressed. */
    public static void setOnclickBackground(View view, boolean isRipple) {
        view.setOnTouchListener((v, event) -> {
            int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) v.setAlpha(0.6f);
            else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) v.setAlpha(1f);
            return false;
        });
    }
}
