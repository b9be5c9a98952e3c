// Stand-in replacement for the TJ framework's DeviceUtil, written from this app's callers.
package com.tjbaobao.framework.utils;

import com.tjbaobao.framework.base.BaseApplication;

public class DeviceUtil {
    public static int getScreenWidth() {
        return BaseApplication.context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return BaseApplication.context.getResources().getDisplayMetrics().heightPixels;
    }
}
