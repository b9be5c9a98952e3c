/*
 * Adapts Vungle full-screen placements to the shared interstitial adapter in two phases. First,
 * loadAd requests a placement derived from the configured ad id, and loadCallback turns the result
 * into the ready flag and a listener event. Then isReady(page) and show play the ad. isReady(page)
 * asks the SDK directly and may swap adData for the config matching the page's placement, which
 * show then reads, so it belongs before show. playCallback reports show, click, close and error to
 * adsListener.
 */
package com.ew.sdk.nads.ad.vungle;

import android.text.TextUtils;

import com.ew.sdk.ads.model.AdBase;
import com.ew.sdk.nads.ad.InterstitialAdAdapter;
import com.fineboost.utils.DLog;
import com.vungle.warren.AdConfig;
import com.vungle.warren.LoadAdCallback;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.Vungle;
import com.vungle.warren.error.VungleException;

public class VungleInterstitial extends InterstitialAdAdapter {

    /**
     * Clearing ready at start and again at end keeps the inherited flag false from the moment an
     * ad is on screen.
     */
    protected final PlayAdCallback playCallback = new PlayAdCallback() {
        @Override
        public void onAdStart(String placementReferenceId) {
            ready = false;
            adsListener.onAdShow(adData);
        }

        @Override
        public void onAdEnd(String placementReferenceId, boolean completed, boolean isCTAClicked) {
            DLog.d("VungleInterstitial onAdEnd completed: " + completed + " isCTAClicked: " + isCTAClicked);
        }

        @Override
        public void onAdEnd(String placementReferenceId) {
            ready = false;
            adsListener.onAdClosed(adData);
        }

        @Override
        public void onAdClick(String placementReferenceId) {
            adsListener.onAdClicked(adData);
        }

        @Override
        public void onAdRewarded(String placementReferenceId) {
            DLog.d("VungleInterstitial _onAdRewarded");
        }

        @Override
        public void onAdLeftApplication(String placementReferenceId) {
            DLog.d("VungleInterstitial _onAdLeftApplication");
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
            adsListener.onAdError(adData, throwable.getLocalizedMessage(), null);
        }
    };

    private final LoadAdCallback loadCallback = new LoadAdCallback() {

        @Override
        public void onAdLoad(String placementReferenceId) {
            loading = false;
            ready = true;
            adsListener.onAdLoadSucceeded(adData);
        }

        @Override
        public void onError(String placementReferenceId, VungleException throwable) {
            // Same handling as playback errors: re-initialize on that code, clear both flags and
            // report the message.
            if (throwable != null
                    && throwable.getExceptionCode() == 9) {
                VungleSDK.initAd();
            }
            loading = false;
            ready = false;
            adsListener.onAdError(adData, throwable.getLocalizedMessage(), null);
        }
    };

    @Override
    public void loadAd() {
        // Returns without calling the listener when there is no ad data.
        if (adData == null) {
            loading = false;
            return;
        }
        // An uninitialized SDK fails this load at once and starts initialization. The caller has
        // to load again after initialization completes.
        if (!Vungle.isInitialized()) {
            if (DLog.isDebug()) {
                DLog.d("VungleInterstitial", "load ad", "vungle", "all", "", "not init");
            }
            loading = false;
            adsListener.onAdError(adData, "VungleSdk not init", null);
            VungleSDK.initAd();
            return;
        }
        // Uses the ad id's part after the first underscore. A null or empty result goes to the
        // error branch.
        String placementId = VungleSDK.parsePlacementId(((AdBase) adData).adId);

        if (DLog.isDebug()) {
            DLog.d("VungleInterstitial_loadAd_placementId: " + placementId);
        }

        if (!TextUtils.isEmpty(placementId)) {
            loading = true;
            adsListener.onAdStartLoad(adData);
            // Loading is asynchronous; loadCallback resets loading and sets or clears ready.
            Vungle.loadAd(placementId, loadCallback);
        } else {
            loading = false;
            adsListener.onAdError(adData, "VungleInterstitial AdStartLoad error, placementId is null", null);
        }
    }

    @Deprecated
    @Override
    public boolean isReady() {
        // Always false; only isReady(page) reports real readiness.
        return false;
    }

    @Override
    public boolean isReady(String page) {
        boolean isReady = false;
        try {
            // The page string is parsed like an ad id, so "page_123" checks placement "123".
            String placementId = VungleSDK.parsePlacementId(page);
            if (!TextUtils.isEmpty(placementId)) {
                isReady = Vungle.canPlayAd(placementId);
                if (isReady) {
                    // When ready, adData becomes the interstitial config registered for that
                    // placement, if one exists. show then plays that placement, and events carry
                    // its data.
                    AdBase ad = VungleSDK.findAdData("interstitial", placementId);
                    if (ad != null) {
                        adData = ad;
                    }
                }
            } else {
                if (DLog.isDebug()) {
                    DLog.d("VungleInterstitial_show error, placementId is null");
                }
            }
        } catch (Exception e) {
            // Any exception is logged and treated as not ready.
            DLog.d("VungleInterstitial_ready Exception!");
        }
        return isReady;
    }

    @Override
    public void show(String page) {

        // Default play settings. The placement comes from adData, which isReady(page) may have
        // just replaced.
        AdConfig adConfig = new AdConfig();
        String placementId = VungleSDK.parsePlacementId(((AdBase) adData).adId);

        if (DLog.isDebug()) {
            DLog.d("VungleInterstitial_show_placementId: " + placementId);
        }

        if (!TextUtils.isEmpty(placementId)) {
            try {
                Vungle.playAd(placementId, adConfig, playCallback);
            } catch (Exception e) {
                // A failure to start play is only logged, and adsListener hears nothing of it.
                DLog.e(e);
            }
        } else {
            adsListener.onAdError(adData, "VungleInterstitial_show error, placementId is null", null);
        }
    }

    @Override
    public String getName() {
        return "vungle";
    }
}
