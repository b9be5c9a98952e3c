/*
 * Runs on an I/O thread to fetch and apply the remote ad configuration. It asks the first host for
 * a server address, tries the second host when the reply is empty, and stops unless the address
 * starts with "http". The address becomes AdPathHelper.baseUrl, and the config file under it is
 * downloaded, URL-safe Base64 decoded, decrypted and parsed into AdFace.adDexConfig. Interstitial,
 * video and banner ads are selected and loaded only if AdFace.isAllowed passes; otherwise the
 * config is marked closed. Any exception is logged and ends the task.
 */
package ad.dex.core

import android.content.Context
import android.util.Base64
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.tjbaobao.framework.utils.LogUtil
import com.tjbaobao.framework.utils.OKHttpUtil
import com.tjbaobao.framework.utils.RxJavaUtil
import com.selvinor.ab.face.AdDexConfig
import com.selvinor.ab.face.AdFace

internal class ConfigFetchTask<T>(private val appContext: Context) : RxJavaUtil.IOTask<T> {
    override fun onIOThread() {
        try {
            var serverUrl = OKHttpUtil.doGet("http://" + AdFace.url)
            if (serverUrl.isNullOrEmpty()) {
                AdFace.logInfo("INIT FAIL:SERVER URL IS NULL,RETRY")
                serverUrl = OKHttpUtil.doGet("http://" + AdFace.url2)
                if (serverUrl.isNullOrEmpty()) {
                    AdFace.logInfo("INIT FAIL:SERVER URL IS NULL")
                    return
                }
            }
            if (!serverUrl.startsWith("http")) {
                AdFace.logInfo("INIT FAIL:SERVER URL IS NOT HTTP")
                return
            }
            // This is set before the config download, so it keeps the new address even if a later
            // step fails.
            AdPathHelper.baseUrl = serverUrl
            val href = "${serverUrl}as-v3.json?alt=media"
            AdFace.logInfo("INIT SERVER URL:$serverUrl")
            val dataStr = OKHttpUtil.doGet(href)
            if (dataStr.isNullOrEmpty()) {
                AdFace.logInfo("GET CONFIG FAIL")
                return
            }
            val json = AdFace.decrypt(Base64.decode(dataStr, Base64.URL_SAFE))
            if (json.isNullOrEmpty()) {
                return
            }
            AdFace.adDexConfig = Gson().fromJson<AdDexConfig>(json, ConfigTypeToken().type)
            AdFace.adDexConfig?.let {
                AdFace.logInfo("GET CONFIG SUCCESS")
                if (!AdFace.isAllowed(appContext, it)) {
                    it.isOpen = false
                    return
                }
                AdFace.logInfo("CHECK PASS")
                //初始化广告数据
                AdFace.selectAndLoad(appContext, it, "interstitial")
                AdFace.selectAndLoad(appContext, it, "video")
                AdFace.selectAndLoad(appContext, it, "banner")
            }
        } catch (e: Exception) {
            LogUtil.exception(e)
        }
    }

    internal class ConfigTypeToken : TypeToken<AdDexConfig>()
}
