// Stand-in for the bundled ad SDK's facade (com.ew.sdk.SDKAgent): settings kept as fields, lifecycle
// calls kept simple, online parameters read from a map that the start or a test fills, the banner a
// plain placeholder view and the interstitial a plain callback. No ad network is reached.
package com.ew.sdk;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

public class SDKAgent {
    public static final Map<String, String> ONLINE_PARAMS = new HashMap<>();
    public static boolean autoShowPolicy, policyResult, transparentNavBar, homeShowInterstitial,
            versionCheckEnable, childDirected, checkCtrl, adsLoaded;
    public static String unityZoneId;
    public static String shownInterstitial;

    public static void autoShowPolicy(boolean value) { autoShowPolicy = value; }

    public static void setPolicyResult(boolean value) { policyResult = value; }

    public static void setTransparentNavBar(boolean value) { transparentNavBar = value; }

    public static void setHomeShowInterstitial(boolean value) { homeShowInterstitial = value; }

    public static void setUnityZoneId(String value) { unityZoneId = value; }

    public static void setVersionCheckEnable(boolean value) { versionCheckEnable = value; }

    public static void isChildDirected(boolean value) { childDirected = value; }

    public static boolean getCheckCtrl() { return checkCtrl; }

    public static String getOnlineParam(String key) {
        String value = ONLINE_PARAMS.get(key);
        return value == null ? "" : value;
    }

    public static void onLoadAds(Activity activity) { adsLoaded = true; }

    public static void onCreate(Activity activity) { }

    public static void onResume(Activity activity) { }

    public static void onPause(Activity activity) { }

    public static void onDestroy(Activity activity) { }

    public static boolean hasInterstitial(String page) { return adsLoaded; }

    /** The stand-in interstitial closes at once: the callback runs after the page is recorded. */
    public static void showInterstitial(String page, Runnable onClose) {
        shownInterstitial = page;
        onClose.run();
    }

    /** Puts a placeholder banner into the room that the screen reserves for it. */
    public static void showBanner(Activity activity, ViewGroup container) {
        View banner = container.findViewWithTag("banner");
        if (banner == null) {
            TextView view = new TextView(activity);
            view.setTag("banner");
            view.setText("AD");
            view.setGravity(Gravity.CENTER);
            view.setTextColor(Color.BLACK);
            view.setBackgroundColor(Color.LTGRAY);
            container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            banner = view;
        }
        banner.setVisibility(View.VISIBLE);
    }

    public static void hideBanner(Activity activity) {
        View banner = activity.getWindow().getDecorView().findViewWithTag("banner");
        if (banner != null) banner.setVisibility(View.GONE);
    }
}
