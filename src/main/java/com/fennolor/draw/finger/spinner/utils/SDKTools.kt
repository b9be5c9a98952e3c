package com.fennolor.draw.finger.spinner.utils

import android.app.Activity
import android.view.ViewGroup
import com.ew.sdk.SDKAgent
import com.fennolor.draw.finger.spinner.R
import com.selvinor.ab.face.AdDexConfig
import com.selvinor.ab.face.AdFace
import com.selvinor.ab.face.activity.ATestActivity

/**
 * The app's ad points, over SDKAgent. AdDex's loaded interstitial is shown in place of the SDK's
 * when AdDex holds one.
 */
object SDKTools {

    fun canShowAD(): Boolean {
        return AdFace.getAdInfo(AdDexConfig.Application.TYPE_INTERSTITIAL) != null || SDKAgent.hasInterstitial(PAGE_MAIN)
    }

    /**
     * Shown on the home screen, or on any screen that comes back from the background
     * (isStartNewActivity); onClose runs once the interstitial is closed.
     */
    fun showInterstitial(activity: Activity, isStartNewActivity: Boolean, isHome: Boolean, onClose: () -> Unit) {
        if (!isHome && !isStartNewActivity) return
        val info = AdFace.getAdInfo(AdDexConfig.Application.TYPE_INTERSTITIAL)
        if (info != null) {
            ATestActivity.Launcher.start(activity, info)
            onClose()
        } else {
            SDKAgent.showInterstitial(if (isHome) PAGE_MAIN else PAGE_PAUSE) { onClose() }
        }
    }

    /**
     * The banner goes into llAd, the room that the game screens reserve for it.
     */
    fun showBanner(activity: Activity) {
        SDKAgent.showBanner(activity, activity.findViewById<ViewGroup>(R.id.llAd))
    }

    private const val PAGE_MAIN = "main"
    private const val PAGE_PAUSE = "pause"
}
