/*
 * Adapts Vungle banner placements to the shared banner adapter. loadAd derives a placement from
 * the configured ad id, picks a size from the banner style and asks Banners to load it.
 * loadCallback then builds the banner view that getBannerView hands out. loadAd and both callbacks
 * set the inherited loading and ready flags and report each outcome to adsListener. loadAd writes
 * the placementId and adConfig fields and loadCallback reads them, so a load must run before its
 * callback can size or fetch the banner. playCallback tears the view down when the ad ends or
 * fails.
 */
package com.ew.sdk.nads.ad.vungle;

import android.text.TextUtils;
import android.view.View;

import com.ew.sdk.ads.model.AdBase;
import com.ew.sdk.nads.ad.BannerAdAdapter;
import com.ew.sdk.nads.service.AdConfigService;
import com.fineboost.utils.DLog;
import com.vungle.warren.AdConfig;
import com.vungle.warren.Banners;
import com.vungle.warren.LoadAdCallback;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.Vungle;
import com.vungle.warren.error.VungleException;

public class VungleBanner extends BannerAdAdapter {
    /**
     * Current banner view. It is null until a load succeeds and again after an end or error, so
     * getBannerView can return null.
     */
    com.vungle.warren.VungleBanner vungleBanner;
    /**
     * Placement id derived in loadAd. onAdLoad fetches the banner with this field, not with its
     * callback argument.
     */
    String placementId = "";
    /**
     * Created fresh on each loadAd. onAdLoad reads its size, which therefore matches the size
     * passed to loadBanner.
     */
    AdConfig adConfig;

    private LoadAdCallback loadCallback = new LoadAdCallback() {
        @Override
        public void onAdLoad(String placementId) {
            DLog.d("VungleBanner onAdLoad_placementId: " + placementId);
            // Checks the cache with the same size as the load request. A load can finish without a
            // playable banner, and that case is reported as no fill below.
            boolean canPlayAd = Banners.canPlayAd(placementId, adConfig.getAdSize());
            DLog.d("VungleBanner onAdLoad_Banners.canPlayAd is : " + canPlayAd);

            if (canPlayAd) {
                loading = false;
                ready = true;
                // Any earlier banner is destroyed before a new one is fetched, so only one view is
                // held at a time.
                if (vungleBanner != null) {
                    vungleBanner.destroyAd();
                    vungleBanner = null;
                }
                // Passing playCallback here routes this banner's start, click, end and error
                // events to the handlers below.
                vungleBanner = Banners.getBanner(VungleBanner.this.placementId, adConfig.getAdSize(), playCallback);
                adsListener.onAdLoadSucceeded(adData);
            } else {
                loading = false;
                ready = false;
                adsListener.onAdNoFound(adData);
            }
        }

        @Override
        public void onError(String placementId, VungleException throwable) {
            // code 9: SDK not initialized, so start initialization again
            if (throwable != null && throwable.getExceptionCode() == 9) {
                VungleSDK.initAd();
            }
            loading = false;
            ready = false;
            adsListener.onAdError(adData, throwable.getLocalizedMessage(), null);

            DLog.d("VungleBanner LoadAdCallback_onError_placementId: " + placementId + " exception: " + throwable.getLocalizedMessage());

            // Dropping the held view stops getBannerView from returning a banner left over from
            // the failed load.
            if (vungleBanner != null) {
                vungleBanner.destroyAd();
                vungleBanner = null;
            }
        }
    };

    PlayAdCallback playCallback = new PlayAdCallback() {
        @Override
        public void onAdStart(String placementId) {
            DLog.d("VungleBanner onAdStart_placementId: " + placementId);
        }

        @Override
        public void onAdEnd(String placementId, boolean completed, boolean isCTAClicked) {
            DLog.d("VungleBanner_onAdEnd: " + completed);
        }

        @Override
        public void onAdEnd(String placementId) {
            // Ending clears both flags and the view without telling adsListener, so a new loadAd
            // is needed before another banner can show.
            loading = false;
            ready = false;
            if (vungleBanner != null) {
                vungleBanner.destroyAd();
                vungleBanner = null;
            }
            DLog.d("VungleBanner_onAdEnd");
        }

        @Override
        public void onAdClick(String placementId) {
            // Besides errors, a click is the only playback event passed to adsListener; the rest
            // are only logged or used for cleanup.
            adsListener.onAdClicked(adData);
            DLog.d("VungleBanner_onAdClick");
        }

        @Override
        public void onAdRewarded(String placementId) {
            DLog.d("VungleBanner_onAdRewarded");
        }

        @Override
        public void onAdLeftApplication(String placementId) {
            DLog.d("VungleBanner_onAdLeftApplication");
        }

        @Override
        public void onError(String placementId, VungleException throwable) {
            loading = false;
            ready = false;
            adsListener.onAdError(adData, throwable.getLocalizedMessage(), null);
            DLog.d("VungleBanner LoadAdCallback_onError_placementId: " + placementId + " exception: " + throwable.getLocalizedMessage());

            if (vungleBanner != null) {
                vungleBanner.destroyAd();
                vungleBanner = null;
            }
        }
    };

    @Override
    public void loadAd() {
        // Without ad data there is nothing to report, so the listener is not called.
        if (adData == null) {
            loading = false;
            return;
        }
        try {
            // If the SDK is not ready, the error is reported and initialization is started. This
            // load is abandoned, so the caller must call loadAd again.
            if (!Vungle.isInitialized()) {
                if(DLog.isDebug()){
                    DLog.d("VungleBanner","load ad","vungle","banner",null,"not init...");
                }
                loading = false;
                adsListener.onAdError(adData, "VungleBanner_isInitialized is false...", null);
                VungleSDK.initAd();
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            loading = false;
            DLog.e("VungleBanner_Initialized error : " + e);
        }
        // An ad id such as "x_123" yields "123". An id with no underscore after its first
        // character yields null, which goes to the error branch below.
        placementId = VungleSDK.parsePlacementId(((AdBase)adData).adId);

        if(DLog.isDebug()){
            DLog.d("VungleBanner_loadAd_placementId: " + placementId);
        }
        try {
            if (!TextUtils.isEmpty(placementId)) {
                loading = true;
                adsListener.onAdStartLoad(adData);

                // 创建广告对象，准备加载广告
                adConfig = new AdConfig();

                // Style 0 requests a standard banner, and any other value requests the leaderboard
                // size.
                if (AdConfigService.banner_style == 0) {
                    adConfig.setAdSize(AdConfig.AdSize.BANNER);
                } else {
                    adConfig.setAdSize(AdConfig.AdSize.BANNER_LEADERBOARD);
                }

                // The result arrives asynchronously in loadCallback, which reads the adConfig set
                // just above.
                Banners.loadBanner(placementId, adConfig.getAdSize(), loadCallback);

            } else {
                loading = false;
                adsListener.onAdError(adData, "VungleBanner_AdStartLoad error, placementId is null", null);
            }
        } catch (Exception e) {
            // Exceptions during loading are only logged and clear loading; adsListener is not
            // told.
            e.printStackTrace();
            loading = false;
            DLog.e("VungleBanner_loadAd error : " + e);
        }
    }

    @Override
    public View getBannerView() {
        return vungleBanner;
    }

    @Override
    public boolean isReady() {
        // In this class ready becomes true only when onAdLoad finds a playable banner.
        return ready;
    }

    @Override
    public String getName() {
        return "vungle";
    }
}
