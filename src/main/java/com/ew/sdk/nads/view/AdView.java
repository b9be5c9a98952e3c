/*
 * Shows one banner ad in a horizontally centred, bottom-aligned layout and keeps it refreshed
 * while the view is attached and visible. Attaching or becoming visible creates a Handler and
 * posts checkRunnable. Each run of checkBanner1 asks AdCtrlManager for the banner adapter, swaps
 * in its view when it differs from the current child, reports the show, asks for the next banner
 * to be cached and then reposts itself. Detaching or turning INVISIBLE removes the pending run and
 * drops the Handler, and that Handler field is the only marker that the loop is running.
 */
package com.ew.sdk.nads.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ew.sdk.ads.common.AdSize;
import com.ew.sdk.ads.common.AdType;
import com.ew.sdk.ads.model.AdBase;
import com.ew.sdk.nads.AdManager;
import com.ew.sdk.nads.ad.BannerAdAdapter;
import com.ew.sdk.nads.model.AdsData;
import com.ew.sdk.nads.service.AdCacheManager;
import com.ew.sdk.nads.service.AdConfigService;
import com.ew.sdk.nads.service.AdCtrlManager;
import com.fineboost.core.plugin.BaseAgent;
import com.fineboost.utils.DLog;
import com.fineboost.utils.ViewUtils;

import java.util.ArrayList;

public class AdView extends RelativeLayout {

    private int bannerGravity;

    private int bannerHeight = 0;//专门用来获取默认banner高度的
    View bannerView;
    /**
     * Created by startRefresh and set to null by stopRefresh; non-null means the refresh loop is
     * active.
     */
    private Handler handler;

    /**
     * Overwritten by every hasBanner1 and checkBanner1 call, so getBanner returns whatever the
     * last of them fetched.
     */
    private BannerAdAdapter bannerAdapter;


    public AdView(Context context) {
        this(context, null);
    }

    public AdView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setGravity(Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM);
        // With a non-zero banner_style the view measures itself unconstrained to get its natural
        // height. With style 0, or a measured height of 0, the fallback below applies.
        if (AdConfigService.banner_style != 0) {
            int w = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            int h = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            measure(w,h);
            bannerHeight = getMeasuredHeight();
        }
        if (bannerHeight <= 0) {//获取不到标准尺寸的情况
            // The fallback is 50 dp in pixels, so density 2.0 gives 100.
            bannerHeight = (int) (50 * AdSize.density);
        }
    }

    public void setBannerGravity(int bannerGravity) {
        this.bannerGravity = bannerGravity;
    }

    public int getBannerHeight() {
        return bannerHeight;
    }

    /**
     * Runs one refresh cycle through checkRunnable. With no ready adapter it clears the view,
     * starts loading and retries in 5 s. With a ready adapter whose view is null it caches the
     * next banner and retries in 5 s. Otherwise it shows the view and waits refreshInterval.
     * handler must be non-null, as it is while the loop runs.
     */
    public void checkBanner1() {
        if (!hasBanner1()) {
            removeAllViews();
            loadAds();
            // 没有缓存到 5s后再次请求
            handler.postDelayed(checkRunnable,5000);
            return;
        }
        try {
            bannerAdapter = (BannerAdAdapter) AdCtrlManager.getInstance().getAdAdapter("banner", "");;
            if (bannerAdapter != null && bannerAdapter.isReady()) {
                View v = bannerAdapter.getBannerView();
                if(v == null){
                    if(DLog.isDebug()){
                    DLog.d("NGAds_banner view is null");}
                    cacheNextBanner();
                    // This path returns before the final postDelayed, so it checks again in 5s.
                    handler.postDelayed(checkRunnable,5000);
                    return;
                }
                // Views are swapped only when the ready view is not already the first child, so an
                // unchanged banner is not re-added each cycle.
                if (getChildCount() == 0 || getChildAt(0) != v) {
                    bannerView = v;
                    // The swap is posted to BaseAgent.HANDLER. The runnable reads the bannerView
                    // field when it runs, so it adds whichever view was assigned last.
                    BaseAgent.HANDLER.post(new Runnable() {
                        @Override
                        public void run() {
                            removeAllViews();
                            applyBannerLayout(bannerView);
                            addView(bannerView);
                            ((ViewGroup) bannerView.getParent()).setVisibility(VISIBLE);
                        }
                    });
                }
                // The show callback fires on every cycle that finds a ready adapter, even when its
                // view was already on screen.
                bannerAdapter.adsListener.onAdShow(bannerAdapter.getAdData());
            }
            if(DLog.isDebug()){
                DLog.d("NGAds_checkBanner1_start cache ad");
            }
            // Preloads the next banner for the following cycle.
            cacheNextBanner();
        } catch (Exception e) {
            DLog.e("AdView loadNextAd e", e);
        }
        // An exception above also reaches this line, so the loop keeps running at the normal
        // interval.
        handler.postDelayed(checkRunnable,refreshInterval);
    }

    /**
     * Sets the banner size in pixels. banner_style 0 gives a fixed 320x50 dp box. Any other style
     * fills the width, with a height of 90, 60 or 50 dp chosen by AdSize.adSize. For example,
     * density 3 with ADSIZE_UNIT_728 gives MATCH_PARENT by 270 px.
     */
    final void applyBannerLayout(View view) {
        LayoutParams params;
        if (AdConfigService.banner_style == 0) {
            params = new LayoutParams((int) (320 * AdSize.density), (int) (50 * AdSize.density));
        } else {
            switch (AdSize.adSize) {
                case ADSIZE_UNIT_728:
                    params = new LayoutParams(LayoutParams.MATCH_PARENT, (int) (90 * AdSize.density));
                    break;
                case ADSIZE_UNIT_468:
                    params = new LayoutParams(LayoutParams.MATCH_PARENT, (int) (60 * AdSize.density));
                    break;
                default:
                    params = new LayoutParams(LayoutParams.MATCH_PARENT, (int) (50 * AdSize.density));
                    break;
            }
        }
        view.setLayoutParams(params);
    }


    /**
     * Passes the banner configs and three empty lists to chooseAds, which may fill them. Only
     * readiedAdBase is read afterwards.
     */
    private void loadAds() {
        // 获取对应广告位的全部配置
        ArrayList<AdsData> list = AdConfigService.getInstance().allAdDatas.get(AdType.TYPE_BANNER_HASH);
        // 创建用于选择执行哪些广告的容器
        ArrayList<AdBase> readyAdBase = new ArrayList<>(4);
        ArrayList<AdBase> readiedAdBase = new ArrayList<>(4);
        ArrayList<AdBase> loadingAdBase = new ArrayList<>(4);
        // 进行选择
        AdCacheManager.getInstance().chooseAds("banner", list, readiedAdBase, readyAdBase, loadingAdBase);
        // 选择完成,开始加载其他广告
        if (list!=null  && list.size()>0){
            // A new cache request starts only when configs exist and the choice left no readied
            // banner. With no configs, nothing is requested.
            if (readiedAdBase.isEmpty()){
                cacheNextBanner();
            }
        }
    }

    /**
     * Used by checkBanner1 and loadAds. Both calls use the "banner" key, and resetFail runs before
     * cache.
     */
    public void cacheNextBanner() {
        AdManager.getInstance().resetFail("banner");
        AdManager.getInstance().cache("banner","banner");
    }


    /**
     * Delay in milliseconds before the next check after a banner is shown. Retries after a miss
     * use a fixed 5000.
     */
    private int refreshInterval = 60000;
    private Runnable checkRunnable = new Runnable() {
        public void run() {
            checkBanner1();
        }
    };

    /**
     * Also stores the fetched adapter in bannerAdapter, so getBanner reflects this check.
     */
    public boolean hasBanner1() {
        bannerAdapter = (BannerAdAdapter) AdCtrlManager.getInstance().getAdAdapter("banner", "");;
        return bannerAdapter != null && bannerAdapter.isReady();
    }


    /**
     * Scales this view uniformly toward width x height and shifts it by half the size difference,
     * taking the current layout params as the source size. Those params must hold positive pixel
     * sizes. Example: params 640x100 with target 320x60 give ratios 6.4 and 5.33, so s = 320/640 =
     * 0.5, with translations of -160 and -20.
     */
    public void reSize(int width, int height) {
        ViewGroup.LayoutParams params = getLayoutParams();
        int hh = params.height;
        int ww = params.width;
        float ss1 = ww * 1.0f / hh;
        float r = width * 1.0f / height;
        float s = ss1 < r ? height * 1.0f / hh : width * 1.0f / ww;
        float x = (ww - width) / 2.0f;
        float y = (hh - height) / 2.0f;
        ViewUtils.setTranslationX(this, -x);
        ViewUtils.setTranslationY(this, -y);
        ViewUtils.setScaleX(this, s);
        ViewUtils.setScaleY(this, s);
        ViewUtils.setRotation(this, 0);
    }

    public BannerAdAdapter getBanner() {
        return bannerAdapter;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopRefresh();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startRefresh();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // GONE matches neither branch, so the loop keeps its current state.
        if (visibility == VISIBLE) {
            startRefresh();
        } else if (visibility == INVISIBLE) {
            stopRefresh();
        }
    }

    private void stopRefresh() {
        if (handler != null) {
            handler.removeCallbacks(checkRunnable);
            // Clearing the handler lets the next startRefresh create a new one and post an
            // immediate check.
            handler = null;
        }
    }

    private void startRefresh() {
        if (handler == null) {
            // Handler() binds to the calling thread's Looper, so checks run on the thread that
            // attached or showed the view.
            handler = new Handler();
            handler.post(checkRunnable);
        }
    }


}
