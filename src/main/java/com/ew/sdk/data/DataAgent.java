/*
 * Public static entry point that turns app lifecycle calls and named events into string maps,
 * which it hands to com.ew.sdk.data.statistics.d.a together with a token name. Static flags guard
 * setup: initData does its work only once, and the two analytics switch methods call it first when
 * needed before passing their setting to c. Every track method first calls g.a with a category
 * string and returns early when that call answers true. After that, trackEvent checks three
 * reserved tokens and throws YiException on bad input, while the other track methods replace blank
 * values with defaults, translate ad names through two lookup tables and swallow any exception.
 */
package com.ew.sdk.data;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.ew.sdk.a.e;
import com.ew.sdk.data.analysis.PurchaseCallBack;
import com.ew.sdk.data.analysis.c;
import com.ew.sdk.data.statistics.a_2;
import com.ew.sdk.data.utils.YiException;
import com.ew.sdk.data.utils.a.a;
import com.ew.sdk.data.utils.b;
import com.ew.sdk.data.utils.d;
import com.ew.sdk.data.utils.g;

import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

import lombok.SneakyThrows;

public class DataAgent {
    /**
     * Maps an ad type name to the numeric string sent as _adtype, for example "video" to "5".
     * Names not in the table are sent as "0".
     */
    private final static HashMap<String, String> ADTYPE = new HashMap<>();
    /**
     * Maps an ad event name to the numeric string sent as _etype, for example "click" to "2".
     * Names not in the table are sent as "0". Both tables are filled once in the static block and
     * only read afterwards.
     */
    private final static HashMap<String, String> ADEVENT = new HashMap<>();

    static {
        ADTYPE.put("icon", "1");
        ADTYPE.put("banner", "2");
        ADTYPE.put("interstitial", "3");
        ADTYPE.put("native", "4");
        ADTYPE.put("video", "5");
        ADTYPE.put("offer", "6");
        ADTYPE.put("more", "7");
        ADTYPE.put("push","8");
        ADTYPE.put("selfnative","9");
        ADTYPE.put("gift","10");
        ADTYPE.put("interstitial_video","100");


        ADEVENT.put("show", "1");
        ADEVENT.put("click", "2");
        ADEVENT.put("install", "3");
        ADEVENT.put("close", "4");
        ADEVENT.put("init", "5");
        ADEVENT.put("load", "6");
        ADEVENT.put("fetched","7");
        ADEVENT.put("failed","8");
        ADEVENT.put("close_in", "100");
        ADEVENT.put("click_in", "101");

    }

    /**
     * Calls d.a().b() and then c.a() with no guard, so each call runs both steps again.
     */
    public static void initInApplication() {
        d.a().b();
        c.a();
    }


    /**
     * 初始化模块
     */
    protected static boolean mHasInitedModule = false;

    /**
     * The flag is set before any setup runs, so every later call returns at once, even one made
     * with a different Context. The order is b.a(context), then a.a(), then the statistics setup.
     */
    public static void initData(Context context){
        if (!mHasInitedModule) {
            mHasInitedModule = true;
            b.a(context);
            a.a();
            initStatisticsModule();
        }
    }

    /**
     * The flag check skips the initData call once setup has run, and initData checks the same flag
     * again itself. The umSource value is passed to c.a on every call.
     */
    public static void initUmAnalytics(Context context, int umSource){
        if (!mHasInitedModule){
            initData(context);
        }
        c.a(umSource);
    }

    /**
     * Runs the same one-time setup as initUmAnalytics, then passes the closeGa switch to c.a on
     * every call.
     */
    public static void initGaAnalySwitch(Context context, boolean closeGa) {
        if (!mHasInitedModule){
            initData(context);
        }
        c.a(closeGa);
    }

    /**
     * Separate from mHasInitedModule, so onCreate can forward its Context once whether or not
     * initData has already run.
     */
    private static boolean mAnalyticsInit = false;

    /**
     * Only the first call ever reaches c.a(context). Later calls, even from other Contexts, do
     * nothing.
     */
    public static void onCreate(Context context) {
        if (!mAnalyticsInit) {
            mAnalyticsInit = true;
            c.a(context);
        }
    }

    /**
     * Forwards on every call, with no flag check.
     */
    public static void onResume(Context context) {
        c.b(context);
    }

    public static void onPause(Context context) {
        c.c(context);
    }

    /**
     * Calls c.d(context) first and then a_2.a().c(), the same a_2 instance that
     * initStatisticsModule started with b().
     */
    public static void onExit(Context context) {
        c.d(context);
        a_2.a().c();
    }

    /**
     * Called only from inside initData's one-time branch. e.b receives the message only when e.a()
     * returns true.
     */
    private static void initStatisticsModule() {
        a_2.a().b();
        com.ew.sdk.data.statistics.d.a();
        if (e.a()) {
            e.b("Statistics Module Inited");
        }


    }

    @SneakyThrows
    public static void trackEvent(@NonNull String token, @Nullable ConcurrentHashMap<String, String> event) {
        e.a("trackEvent");
        // When g.a returns true for "game", the method returns before any check, so even an empty
        // token raises no error.
        if (g.a("game")) {
            return;
        }
        if (TextUtils.isEmpty(token)) {
            throw new YiException("Error! The token can't be empty.");
        }
        // user_level needs exactly one entry, _user_level, and it must be non-empty. A map with
        // any extra key is rejected.
        if ("user_level".equals(token)) {
            if (event == null || event.size() != 1 || !event.containsKey("_user_level")) {
                throw new YiException("Error! The user_level missing params.");
            }
            if (TextUtils.isEmpty(event.get("_user_level"))) {
                throw new YiException("Error! The user_level has params is empty.");
            }
        }
        // level_info needs exactly the two keys _level and _state, both non-empty. _state must
        // parse as an int from 0 to 3: "2" passes, while "4" or "two" throws.
        if ("level_info".equals(token)) {
            if (event == null || event.size() != 2 || !event.containsKey("_level") || !event.containsKey("_state")) {
                throw new YiException("Error! The level_info missing params.");
            }
            if (TextUtils.isEmpty(event.get("_level")) || TextUtils.isEmpty(event.get("_state"))) {
                throw new YiException("Error! The level_info has params is empty.");
            }
            try {
                if (event.containsKey("_state")) {
                    int state = Integer.valueOf(event.get("_state"));
                    if (state < 0 || state > 3) {
                        throw new YiException("Error! The _state of level_info is error. \n_state: " + state);
                    }
                }
            } catch (NumberFormatException ex) {
                throw new YiException("Error! The level_info has params is format error.");
            }
        }
        // pay_info needs exactly five non-empty keys. Its _state range is 1 to 3, so "0", which is
        // valid for level_info, is rejected here.
        if ("pay_info".equals(token)) {
            if (event == null || event.size() != 5 || !event.containsKey("_product_id") || !event.containsKey("_transaction_id") || !event.containsKey("_price") || !event.containsKey("_currency") || !event.containsKey("_state")) {
                throw new YiException("Error! The pay_info missing params.");
            }
            if (TextUtils.isEmpty(event.get("_product_id")) || TextUtils.isEmpty(event.get("_transaction_id")) || TextUtils.isEmpty(event.get("_price")) || TextUtils.isEmpty(event.get("_currency")) || TextUtils.isEmpty(event.get("_state"))) {
                throw new YiException("Error! The pay_info has params is empty.");
            }
            // Only a NumberFormatException from Integer.valueOf is turned into the format error.
            // The range YiException thrown inside the try propagates as it is.
            try {
                if (event.containsKey("_state")) {
                    int state = Integer.valueOf(event.get("_state"));
                    if (state < 1 || state > 3) {
                        throw new YiException("Error! The _state of pay_info is error. \n_state: " + state);
                    }
                }
            } catch (NumberFormatException ex) {
                throw new YiException("Error! The pay_info has params is format error.");
            }
        }

        // Reached only after validation passes, and the caller's own map is passed on.
        com.ew.sdk.data.statistics.d.a(token, event);
    }

    /**
     * Any exception in the body, including validation or forwarding failures, is caught and
     * reported through e.c, so this method never throws to the caller.
     */
    public static void trackAdEvent(String adType, String eventType, String _adid, String _page, String _platform, String layer) {
        e.a("trackAdEvent");
        try {
            if (g.a("ad")) {
                return;
            }
            // Empty, null or the literal text "null" in any letter case becomes "0". The isEmpty
            // check runs first, so toLowerCase is never called on null.
            if (TextUtils.isEmpty(_page) || "null".equals(_page.toLowerCase())) {
                _page = "0";
            }
            if (TextUtils.isEmpty(_adid) || "null".equals(_adid.toLowerCase())){
                _adid = "0";
            }
            if (TextUtils.isEmpty(layer) || "null".equals(layer.toLowerCase())) {
                layer = "0";
            }
            // ConcurrentHashMap rejects null keys and values, so a null _platform makes put throw.
            // The catch below then drops the whole event.
            ConcurrentHashMap<String, String> event = new ConcurrentHashMap<>(35);
            event.put("_platform", _platform);
            event.put("_page", _page);
            event.put("_adid", _adid);
            event.put("_layer",layer);
            // For example, adType "banner" with eventType "show" produces _adtype "2" and _etype
            // "1", while "foo" produces "0".
            if (ADTYPE.containsKey(adType)) {
                event.put("_adtype", ADTYPE.get(adType));
            } else {
                event.put("_adtype", "0");
            }
            if (ADEVENT.containsKey(eventType)) {
                event.put("_etype", ADEVENT.get(eventType));
            } else {
                event.put("_etype", "0");
            }
            if (e.a()) {
                e.b("Statistics adEvent => _platform: " + event.get("_platform") + ";  _adtype: " + event.get("_adtype") + ";  _etype: " + event.get("_etype"));
            }
            // Ad events are always sent under the fixed token "ad_info".
            com.ew.sdk.data.statistics.d.a("ad_info", event);
        } catch (Exception ex) {
            e.c("Statistics trackAdEvent error");
        }
    }

    /**
     * The g.a check sits outside the try, so an exception from it would reach the caller.
     * Validation and forwarding failures are caught below.
     */
    public static void trackTaskEvent(String _task_enter, String _task_event, String _task_page, String _taskid, String _task_target_id, String _task_type, String _ad_pubid) {
        e.a("trackTaskEvent");
        if (g.a("task")) {
            return;
        }
        try {
            if (TextUtils.isEmpty(_task_event)) {
                _task_event = "0";
            }
            if (TextUtils.isEmpty(_task_enter)) {
                _task_enter = "0";
            }
            if (TextUtils.isEmpty(_task_page)) {
                _task_page = "0";
            }
            if (TextUtils.isEmpty(_task_target_id)) {
                _task_target_id = "0";
            }
            if (TextUtils.isEmpty(_task_type)) {
                _task_type = "0";
            }
            // A null _ad_pubid becomes an empty string rather than "0", unlike the other fields.
            // _taskid gets no default, so a null there makes put throw and the event is dropped in
            // the catch.
            if (_ad_pubid == null) {
                _ad_pubid = "";
            }
            ConcurrentHashMap<String, String> event = new ConcurrentHashMap<>(35);
            event.put("_task_enter", _task_enter);
            event.put("_task_event", _task_event);
            event.put("_task_page", _task_page);
            event.put("_task_target_id", _task_target_id);
            event.put("_task_type", _task_type);
            event.put("_taskid", _taskid);
            event.put("_ad_pubid", _ad_pubid);
            if (e.a()) {
                e.b("Statistics taskEvent => _task_enter: " + event.get("_task_enter") + ";  _task_event: " + event.get("_task_event"));
            }
            // Task events are sent under the token "task_info".
            com.ew.sdk.data.statistics.d.a("task_info", event);
        } catch (Exception ex) {
            e.c("Statistics trackTaskEvent error");
        }
    }

    /**
     * Uses the same ADTYPE and ADEVENT lookups as trackAdEvent but sends under "adb_info". Here
     * _page defaults to "0", while _pic, _pkgname and an empty _pubid become "". A null adType or
     * eventType simply misses the lookup and maps to "0".
     */
    public static void trackSelfEvent(String adType, String _pic, String eventType, String _page, String _pkgname, String _pubid, String extra) {
        e.a("trackSelfEvent");
        try {
            if (g.a("boost")) {
                return;
            }
            if (TextUtils.isEmpty(_page)) {
                _page = "0";
            }
            if (_pic == null) {
                _pic = "";
            }
            if (_pkgname == null) {
                _pkgname = "";
            }
            ConcurrentHashMap<String, String> event = new ConcurrentHashMap<>(35);
            if (ADTYPE.containsKey(adType)) {
                event.put("_adtype", ADTYPE.get(adType));
            } else {
                event.put("_adtype", "0");
            }
            event.put("_pic", _pic);
            event.put("_page", _page);
            event.put("_pkgname", _pkgname);
            if (ADEVENT.containsKey(eventType)) {
                event.put("_etype", ADEVENT.get(eventType));
            } else {
                event.put("_etype", "0");
            }
            if (TextUtils.isEmpty(_pubid)){
                event.put("_ad_pubid", "");
            } else {
                event.put("_ad_pubid", _pubid);
            }
            if (e.a()) {
                e.b("Statistics selfEvent => _adtype: " + event.get("_adtype") + ";  _etype: " + event.get("_etype"));
            }
            com.ew.sdk.data.statistics.d.a("adb_info", event);
        } catch (Exception ex) {
            e.c("Statistics trackSelfEvent error");
        }
    }

    /**
     * 谷歌商店下载统计
     * @param _utm_source _utm_source
     * @param _utm_medium _utm_medium
     * @param _utm_term _utm_term
     * @param _utm_content _utm_content
     * @param _utm_campaign _utm_campaign
     */
    public static  void trackGoogleEvent(String _utm_source, String _utm_medium, String _utm_term, String _utm_content,String _utm_campaign) {
        // No value gets a default here, so any null UTM argument makes ConcurrentHashMap.put
        // throw. The catch then drops the event.
        e.a("trackGoogleEvent");
        if (g.a("google_source")) {
            return;
        }
        try {
            ConcurrentHashMap<String, String> event = new ConcurrentHashMap<>(35);
            event.put("_utm_source", _utm_source);
            event.put("_utm_medium", _utm_medium);
            event.put("_utm_term", _utm_term);
            event.put("_utm_content", _utm_content);
            event.put("_utm_campaign", _utm_campaign);
            if (e.a()) {
                e.b("Statistics trackGoogleEvent => _utm_source: " + event.get("_utm_source") + ";  _utm_medium: "
                        + event.get("_utm_medium") + ";  _utm_term: " + event.get("_utm_term") + ";  _utm_content: " + event.get("_utm_content")
                        + ";  _utm_campaign: " + event.get("_utm_campaign"));
            }
            // The event is sent under "google_source", the same string used for the g.a check
            // above.
            com.ew.sdk.data.statistics.d.a("google_source", event);
        } catch (Exception ex) {
            e.c("Statistics trackTaskEvent error");
        }
    }

    /**
     * Forwards the purchase info and callback to c.a without any flag or g.a check.
     */
    public static void verifyPurchase(com.ew.sdk.data.a.a info, PurchaseCallBack callBack) {
        c.a(info, callBack);
    }

    /**
     * Returns whatever com.ew.sdk.data.utils.a_2.b() returns, with no conversion.
     */
    public static long getAppInstallTime() {

        return com.ew.sdk.data.utils.a_2.b();
    }

    /**
     * Returns whatever com.ew.sdk.data.utils.a_2.d() returns, with no conversion.
     */
    public static long getAppUseTime() {

        return com.ew.sdk.data.utils.a_2.d();
    }
}
