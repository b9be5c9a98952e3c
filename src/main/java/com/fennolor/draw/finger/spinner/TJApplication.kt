/*
 * Sets up the whole process when the app starts. It first sets the ad SDK options, then starts the
 * tjbaobao framework, Paper storage, LeakCanary and AdFace in that order. attachBaseContext runs
 * before onCreate and installs MultiDex there, so classes in secondary dex files can load.
 */
package com.fennolor.draw.finger.spinner

import android.content.Context

import androidx.multidex.MultiDex

import com.ew.sdk.plugin.BaseApplication
import com.ew.sdk.SDKAgent
import com.squareup.leakcanary.LeakCanary
import com.selvinor.ab.face.AdFace

import io.paperdb.Paper

class TJApplication : BaseApplication() {

    override fun onCreate() {
        super.onCreate()
        SDKAgent.setTransparentNavBar(true)
        SDKAgent.setHomeShowInterstitial(false)
        SDKAgent.setUnityZoneId("rewardedVideo")
        SDKAgent.setVersionCheckEnable(false)
        SDKAgent.isChildDirected(true)

        com.tjbaobao.framework.base.BaseApplication.init(this)
        Paper.init(this)
        LeakCanary.install(this)
        AdFace.init(this)
    }

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        MultiDex.install(base)
    }
}
