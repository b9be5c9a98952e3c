/*
 * Static helpers shared by the Vungle adapters. initAd starts the SDK with consent set from the
 * app's policy flags, and its callback caches Vungle ads once initialization succeeds.
 * parsePlacementId turns a configured ad id or page string into a placement id, and findAdData
 * maps a placement and ad kind back to its configured ad data. The adapters call initAd whenever
 * they find the SDK uninitialized or hear an error with the re-init code.
 */
package com.ew.sdk.nads.ad.vungle;

import android.text.TextUtils;

import com.ew.sdk.ads.model.AdBase;
import com.ew.sdk.nads.AdManager;
import com.ew.sdk.nads.model.AdsData;
import com.ew.sdk.nads.service.AdConfigService;
import com.fineboost.core.plugin.AppStart;
import com.fineboost.core.plugin.Constant;
import com.fineboost.utils.DLog;
import com.vungle.warren.InitCallback;
import com.vungle.warren.Vungle;
import com.vungle.warren.error.VungleException;

import java.util.ArrayList;

public class VungleSDK {

    public static void initAd() {
        // Returns at once if the SDK already reports initialized, so adapters may call this on
        // each failure without restarting an initialized SDK.
        boolean isInitialized = Vungle.isInitialized();
        if (isInitialized) {
            if (DLog.isDebug()) {
                DLog.d("NGAds_VungleSDK_in isInitialized is true -> return!");
            }
            return;
        }

        try {
            String appId = AdConfigService.getInstance().vungleAppId;

            // With no configured app id, initialization is skipped silently, and adapter loads
            // keep failing and calling back here.
            if (TextUtils.isEmpty(appId)) {
                if (DLog.isDebug()) {
                    DLog.d("NGAds_VungleSDK_vungleAppId is null!");
                }
                return;
            }
            // Consent is opted in only when the user both agreed to the policy and confirmed GDPR;
            // either flag being false opts out.
            if(Constant.agreePolicy && Constant.confirm_gdpr) {
                Vungle.updateConsentStatus(Vungle.Consent.OPTED_IN, "1.0.0");
            } else {
                Vungle.updateConsentStatus(Vungle.Consent.OPTED_OUT, "1.0.0");
            }

            // Initialization is asynchronous, and its results arrive in the callback built below.
            Vungle.init(appId, AppStart.mApp.getApplicationContext(), createInitCallback());
            if(DLog.isDebug()) {
                DLog.d("NGAds_VungleSDK_start init");
            }
        } catch (Exception e) {
            e.printStackTrace();
            DLog.e(e);
        }
    }

    private static InitCallback createInitCallback() {
        return new InitCallback() {

            @Override
            public void onSuccess() {
                if (DLog.isDebug()) {
                    DLog.d("NGAds_VungleSDK", "onSuccess", "vungle", null, null, "init success !");
                }
                try {
                    // Ads are cached only after a successful init. Failures here are caught and
                    // logged, so the callback does not throw back into the SDK.
                    cacheVungleAds();
                } catch (Exception exception) {
                    DLog.e(exception);
                }
            }

            @Override
            public void onError(VungleException exception) {
                // Init failure is only logged; a later adapter call to initAd tries again while
                // the SDK is still uninitialized.
                if (DLog.isDebug()) {
                    DLog.d("NGAds_VungleSDK", "onError", "vungle", null, null, exception.getLocalizedMessage());
                }
            }

            @Override
            public void onAutoCacheAdAvailable(String placementId) {
                if (DLog.isDebug()) {
                    DLog.d("NGAds_VungleSDK", "onAutoCacheAdAvailable", "vungle", null, null, "auto-cached ad cache success! placement id = " + placementId);
                }
            }
        };
    }

    // returns the part after the first "_", or null if there is none
    protected static String parsePlacementId(String originalPlacementId) {
        // Null or empty input gives null.
        if (TextUtils.isEmpty(originalPlacementId)) {
            return null;
        }
        int index = originalPlacementId.indexOf("_");
        String id = null;
        // index > 0 also rejects ids that start with "_". For example, "_123" yields null, "a_123"
        // yields "123" and "a_b_c" yields "b_c".
        if (index > 0) {
            try {
                id = originalPlacementId.substring(index + 1);
            } catch (Exception exception) {
                DLog.e(exception);
            }
        }

        return id;
    }

    protected static AdBase findAdData(String adPage, String placementId) {

        AdBase adData = null;

        if (!TextUtils.isEmpty(placementId)) {

            // Configs are keyed by the hash code of "vungle" + placement + kind, e.g.
            // "vungle123native" for placement "123" as native. No match returns null.
            adData = AdConfigService.getInstance().adDatas_AdIds.get(("vungle" + placementId + adPage).hashCode());

        }

        return adData;
    }

    static void cacheVungleAds() {
        // There is nothing to cache before the ad configs have been loaded.
        if (AdConfigService.getInstance().allAdDatas == null) {
            return;
        }
        int typeCount = AdConfigService.getInstance().allAdDatas.size();
        if (typeCount <= 0) {
            return;
        }
        // Walks each ad type's list. Within a list, the first vungle entry whose adapter already
        // exists triggers one cache call for that type, then the inner loop stops.
        for (int t = 0; t < typeCount; t++) {
            ArrayList<AdsData> _adsDatas = AdConfigService.getInstance().allAdDatas.valueAt(t);

            if (_adsDatas == null) {
                continue;
            }
            int dataCount = _adsDatas.size();
            if (dataCount <= 0) {
                continue;
            }
            for (int i = 0; i < dataCount; i++) {
                AdsData data = _adsDatas.get(i);

                if ("vungle".equals(data.name)) {
                    // Entries without a created adapter are skipped, so only ad types that are
                    // already set up get cached.
                    if (AdManager.getInstance().getCreatedAdAdapter(data) != null) {
                        AdManager.getInstance().cache(data.type, "vungle");
                        break;
                    }
                }
            }
        }
    }
}
