/*
 * Base activity that adds ad SDK and analytics calls to each lifecycle step and decides whether to
 * show an interstitial on resume. isInitSDK gates every SDK call, while the analytics resume and
 * pause calls always run. The flags isStartActivity and isFinishActivity are set by startActivity,
 * startActivityForResult and finish, and both are cleared at the end of each onResume.
 */
package com.fennolor.draw.finger.spinner

import android.content.Intent
import android.os.Bundle

import com.fennolor.draw.finger.spinner.utils.AppConfigUtil
import com.fennolor.draw.finger.spinner.utils.SDKTools
import com.ew.sdk.SDKAgent
import com.tjbaobao.framework.tjbase.TJActivity
import com.tjbaobao.framework.ui.BaseTitleBar
import com.umeng.analytics.MobclickAgent

abstract class AppActivity : TJActivity() {
    protected var isHome: Boolean = false//是否是首页
    protected var isShowInADResume: Boolean = false
    protected var isInitSDK = true
    private var isStartActivity = true//是启动一个新的Activity的回调
    private var isFinishActivity = true//是否是销毁Activity的回调
    override fun onInitTitleBar(titleBar: BaseTitleBar) {

    }

    override fun onInitValues(savedInstanceState: Bundle?) {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (isInitSDK) {
            SDKAgent.autoShowPolicy(false)
            SDKAgent.setPolicyResult(true)
            SDKAgent.onLoadAds(this)
            SDKAgent.onCreate(this)
        }
    }

    override fun startActivity(intent: Intent) {
        isStartActivity = true
        super.startActivity(intent)
    }

    override fun startActivityForResult(intent: Intent, requestCode: Int, options: Bundle?) {
        isStartActivity = true
        super.startActivityForResult(intent, requestCode, options)
    }

    override fun finish() {
        super.finish()
        isFinishActivity = true
        overridePendingTransition(R.anim.app_no_activity_transfer_anim_in, R.anim.app_no_activity_transfer_anim_out)
    }

    override fun onResume() {
        super.onResume()
        //广告回调
        val isStartNewActivity = !(isStartActivity || isFinishActivity)
        if (isInitSDK) {
            //展示广告
            SDKAgent.onResume(this)
            // An interstitial needs three things: the subclass must enable isShowInADResume,
            // SDKTools must allow an ad, and the IS_SHOW_POLICY value must be true. Closing the ad
            // calls onInterstitialClose.
            if (isShowInADResume && SDKTools.canShowAD()) {
                val isShowPolicy = AppConfigUtil.IS_SHOW_POLICY.value<Boolean>()
                if (isShowPolicy) {
                    SDKTools.showInterstitial(this, isStartNewActivity, isHome) {
                        onInterstitialClose()
                    }
                }
            }
        }
        MobclickAgent.onResume(this)
        // Clearing the flags here means the next resume sees only launches or finishes made after
        // this one.
        isStartActivity = false
        isFinishActivity = false
    }

    /**
     * 关闭广告
     */
    open fun onInterstitialClose() {

    }

    override fun onPause() {
        super.onPause()
        if (isInitSDK) {
            SDKAgent.onPause(this)
        }
        MobclickAgent.onPause(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        if (isInitSDK) {
            SDKAgent.onDestroy(this)
        }
    }
}
