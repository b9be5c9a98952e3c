/*
 * Holds the ad layer's shared state. init reads both server addresses from resources, records the
 * package name and locale country in AppConstants, and starts ConfigFetchTask on the IO thread.
 * selectAndLoad draws one application of a type from an AdDexConfig, turns it into an AdInfo in
 * the device language, downloads its images and files it in adInfoMap, where getAdInfo reads it.
 * EventClickTask also uses the OkHttp client.
 */
package com.selvinor.ab.face

import ad.dex.core.AdPathHelper
import ad.dex.core.AppConstants
import ad.dex.core.ConfigFetchTask
import ad.dex.core.KeyDecoder
import android.content.Context
import android.content.pm.PackageManager
import android.net.wifi.WifiManager
import android.util.Log
import com.tjbaobao.framework.utils.LogUtil
import com.tjbaobao.framework.utils.RxJavaUtil
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import java.util.Locale
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

object AdFace {
    /**
     * Config server address without scheme, read in init from res/values/ad_dex.xml.
     */
    var url = ""
    var url2 = ""
    var adDexConfig: AdDexConfig? = null
    internal val client = OkHttpClient()
    /**
     * One entry per type; another selectAndLoad for the same type replaces it.
     */
    private val adInfoMap = HashMap<String, AdInfo>()

    fun init(context: Context) {
        url = context.getString(R.string.ad_dex_url)
        url2 = context.getString(R.string.ad_dex_url2)
        AppConstants.app = context.packageName
        AppConstants.country = Locale.getDefault().country
        // The task gets the application context, so it holds no caller's activity.
        RxJavaUtil.runOnIOThread(ConfigFetchTask<Any>(context.applicationContext))
    }

    fun logInfo(msg: String) {
        Log.i("AdDex", msg)
    }

    fun decrypt(data: ByteArray): String? {
        return try {
            val cipher = Cipher.getInstance("AES/ECB/PKCS5Padding")
            // AES needs the key's UTF-8 bytes to be 16, 24 or 32 long, or init throws. That
            // failure, and any padding or data error, is logged and returns null.
            cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(KeyDecoder(0).decodeKey().toByteArray(Charsets.UTF_8), "AES"))
            String(cipher.doFinal(data), Charsets.UTF_8)
        } catch (e: Exception) {
            LogUtil.exception(e)
            null
        }
    }

    /**
     * False when the current Wi-Fi SSID or the country of Locale.getDefault() is excluded.
     */
    fun isAllowed(context: Context, config: AdDexConfig): Boolean {
        val wifi = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        // The system reports the SSID in double quotes, which are trimmed here so it can match
        // plain names in the list.
        val ssid = wifi.connectionInfo?.ssid?.trim('"')
        return ssid !in config.exception.wifiNames && Locale.getDefault().country !in config.exception.countryCodes
    }

    fun selectAndLoad(context: Context, config: AdDexConfig, type: String) {
        val apps = config.application.filter { it.type == type && it.weight > 0 && !isInstalled(context, it.apkPkg) }
        // Weighted draw: with weights 3 and 1 the sum is 4 and r runs from 0 to 3. r of 0 to 2
        // turns negative on the first app, and 3 turns negative only on the second, so the first
        // app wins three times in four. With no candidates, nothing matches and the method
        // returns.
        var r = (Math.random() * apps.sumOf { it.weight }).toInt()
        val app = apps.firstOrNull { r -= it.weight; r < 0 } ?: return
        val lang = Locale.getDefault().language
        val pkg = app.apkPkg ?: ""
        val info = AdInfo().apply {
            // pick tries the device language, then "en", then any entry; when all of these miss,
            // the text fields become empty strings.
            name = app.name.pick(lang) ?: ""
            content = app.content.pick(lang) ?: ""
            contentShort = app.contentShort.pick(lang) ?: ""
            star = app.star
            starUser = app.starUser
            downloadNum = app.downloadNum
            apkIcon = app.apkIcon.pick(lang)
            imageUrlList = app.imageUrlList.pick(lang)
            apkPkg = app.apkPkg
            this.type = app.type
            group = app.group
        }
        (listOfNotNull(info.apkIcon) + (info.imageUrlList ?: arrayOf())).forEach { download(context, pkg, it) }
        // Stored only after the downloads end, whether or not they succeeded.
        adInfoMap[type] = info
        logInfo("LOAD $type:$pkg")
    }

    fun getAdInfo(type: String): AdInfo? = adInfoMap[type]

    private fun isInstalled(context: Context, pkg: String?): Boolean {
        return try {
            context.packageManager.getPackageInfo(pkg ?: "", 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    private fun <V> Map<String, V>.pick(lang: String): V? = this[lang] ?: this["en"] ?: values.firstOrNull()

    /**
     * Keeps a copy at AdPathHelper.buildFilePath; the AdInfo keeps the server url, because
     * ATestActivity and AdImageAdapter pass every url through AdPathHelper.resolveUrl.
     */
    private fun download(context: Context, pkg: String, url: String) {
        try {
            // A null file path skips the download; any exception, including a null url at the !!,
            // is only logged.
            val path = AdPathHelper.buildFilePath(context, pkg, AdPathHelper.resolveUrl(url)) ?: return
            client.newCall(Request.Builder().url(AdPathHelper.resolveUrl(url)!!).build()).execute().use {
                // Only a successful response is written; the whole body is read into memory and
                // overwrites any earlier file.
                if (it.isSuccessful) File(path).writeBytes(it.body!!.bytes())
            }
        } catch (e: Exception) {
            LogUtil.exception(e)
        }
    }
}
