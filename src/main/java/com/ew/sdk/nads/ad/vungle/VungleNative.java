/*
 * Adapts Vungle native placements to the shared native adapter. loadAd requests a placement
 * derived from the configured ad id, and loadCallback records the result. bindView later fetches a
 * medium-rectangle native ad for the stored placement and places its rendered view in adLayout.
 * isReady(page) asks the SDK directly and, when the page's placement is playable, retargets both
 * placementId and adData, which steers what bindView shows. playCallback forwards clicks and
 * errors and removes the view and native ad when playback ends.
 */
package com.ew.sdk.nads.ad.vungle;

import android.text.TextUtils;
import android.view.View;

import com.ew.sdk.ads.model.AdBase;
import com.ew.sdk.nads.ad.NativeAdAdapter;
import com.fineboost.utils.DLog;
import com.vungle.warren.AdConfig;
import com.vungle.warren.LoadAdCallback;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.Vungle;
import com.vungle.warren.VungleNativeAd;
import com.vungle.warren.error.VungleException;

public class VungleNative extends NativeAdAdapter {

    String placementId = "";
    /**
     * Holds the native ad from the last bindView; it is cleared when playback ends.
     */
    public VungleNativeAd vungleNativeAd;
    /**
     * Rendered view of that ad. playCallback removes it from adLayout on end but keeps the
     * reference.
     */
    View adView;

    @Override
    public void loadAd() {
        if (adData == null) {
            loading = false;
            return;
        }
        // An uninitialized SDK fails this load, reports the error and starts initialization
        // instead of waiting for it.
        if (!Vungle.isInitialized()) {
            if (DLog.isDebug()) {
                DLog.d("VungleNative", "load ad", "vungle", "native", null, "Vungle.isInitialized() is false!");
            }

            loading = false;
            adsListener.onAdError(adData, "VungleNative_isInitialized is false...", null);

            VungleSDK.initAd();
            return;
        }

         // The placementId field is kept because bindView reuses it; a ready isReady(page) sets it
         // to the placement it checked.
         placementId = VungleSDK.parsePlacementId(((AdBase)adData).adId);
        if(DLog.isDebug()){
            DLog.d("VungleNative_loadAd_placementId: " + placementId);
        }

        // Parsing returns null when the ad id has no underscore after its first character.
        if (!TextUtils.isEmpty(placementId)) {
            loading = true;
            adsListener.onAdStartLoad(adData);
            Vungle.loadAd(placementId, loadCallback);
        } else {
            loading = false;
            adsListener.onAdError(adData, "VungleNative_AdStartLoad error, placementId is null", null);
        }
    }

    @Deprecated
    @Override
    public boolean isReady() {
        // Always false; readiness is reported only by isReady(page).
        return false;
    }

    /**
     * Same parsing as the interstitial: "x_123" becomes "123". A ready ad switches bindView's
     * placement to it, and adData to the matching "native" config.
     */
    @Override
    public boolean isReady(String page) {
        boolean isReady = false;
        try {
            String placementId = VungleSDK.parsePlacementId(page);
            if (!TextUtils.isEmpty(placementId)) {

                // Readiness comes from the SDK's cache, not from the ready flag set by
                // loadCallback.
                isReady = Vungle.canPlayAd(placementId);
                DLog.d("VungleNative_placementId"+placementId + "; isReady: " + isReady);
                if (isReady) {
                    this.placementId = placementId;
                    // The lookup key combines "vungle", the placement and "native", so only a
                    // native config for the same placement replaces adData.
                    AdBase ad = VungleSDK.findAdData("native", placementId);
                    if (ad != null) {
                        adData = ad;
                    }
                }
            } else {
                if (DLog.isDebug()) {
                    DLog.d("VungleNative_error, placementId is null");
                }
            }
        } catch (Exception e) {
            // Exceptions are logged and count as not ready.
            DLog.d("VungleNative_ready Exception!");
        }
        return isReady;
    }

    /**
     * Renders only after loadAd or isReady has set placementId; if the SDK returns no native ad,
     * nothing is shown and no event is sent.
     */
    @Override
    public void bindView(String page){
        AdConfig adConfig = new AdConfig();
        // The native ad is always requested at the medium-rectangle size.
        adConfig.setAdSize(AdConfig.AdSize.VUNGLE_MREC);
        // Passing playCallback links this ad's start, click, end and error events to the handlers
        // below.
        vungleNativeAd = Vungle.getNativeAd(placementId, adConfig, playCallback);

        if (vungleNativeAd == null) {
            return;
        }

        adView = vungleNativeAd.renderNativeView();
        // Without a layout or a rendered view, the ad is fetched but neither attached nor reported
        // as shown.
        if (adLayout != null && adView != null) {
            ((AdBase)adData).page = page;
            // Clearing the layout first leaves this ad's view as its only child.
            adLayout.removeAllViews();
            adLayout.addView(adView);
            adsListener.onAdShow(adData);
        }
    }

    LoadAdCallback loadCallback = new LoadAdCallback() {

        @Override
        public void onAdLoad(String placementReferenceId) {
            // Only the flags and the event change here; nothing is fetched or rendered until
            // bindView.
            loading = false;
            ready = true;
            adsListener.onAdLoadSucceeded(adData);
        }

        @Override
        public void onError(String placementReferenceId, VungleException throwable) {
            // code 9: SDK not initialized, so start initialization again
            if (throwable != null
                    && throwable.getExceptionCode() == 9) {
                VungleSDK.initAd();
            }
            loading = false;
            ready = false;
            adsListener.onAdError(adData,throwable.getLocalizedMessage(),null);
        }
    };

    PlayAdCallback playCallback = new PlayAdCallback() {
        @Override
        public void onAdStart(String id) {

            DLog.d("VungleNative_onAdStart placementId" + id);
        }

        @Override
        public void onAdEnd(String placementReferenceId, boolean completed, boolean isCTAClicked) {
            DLog.d("VungleNative_onAdEnd placementId" + placementReferenceId + " completed: " + completed + " isCTAClicked: " + isCTAClicked);
        }

        @Override
        public void onAdEnd(String id) {
            DLog.d("VungleNative_Vungle onAdEnd placementId:" + id);
            // Ending resets both flags, so another loadAd is needed before the inherited ready
            // flag is true again.
            ready = false;
            loading = false;

            // Cleanup needs both references, as after a bindView that rendered a view. The native
            // ad is then released and dropped.
            if (vungleNativeAd != null && adView != null) {
                adLayout.removeView(adView);
                vungleNativeAd.finishDisplayingAd();
                vungleNativeAd = null;
            }
        }

        @Override
        public void onAdClick(String placementReferenceId) {
            // Clicks are forwarded, while start, end and reward events are only logged or used for
            // cleanup.
            adsListener.onAdClicked(adData);
        }

        @Override
        public void onAdRewarded(String placementReferenceId) {
            DLog.d("VungleNative_onAdRewarded ");
        }

        @Override
        public void onAdLeftApplication(String placementReferenceId) {
            DLog.d("VungleNative_onAdLeftApplication");
        }

        @Override
        public void onError(String placementReferenceId, VungleException throwable) {
            // Flags are cleared before re-initializing and reporting, matching the load error
            // path.
            ready = false;
            loading = false;
            if (throwable != null
                    && throwable.getExceptionCode() == 9) {
                VungleSDK.initAd();
            }
            adsListener.onAdError(adData, throwable.getLocalizedMessage(), null);
        }
    };

    @Override
    public String getName() {
        return "vungle";
    }

}
