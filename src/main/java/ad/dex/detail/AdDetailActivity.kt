/*
 * Base screen for showing one ad's details. onInitValues parses the JSON "data" intent extra into
 * adInfo, which stays null when the extra is missing. openPlayStore opens the store page and, when
 * adInfo and its apkPkg are both present, sends a click_ad event on an I/O thread with the app,
 * country, group, type and package. onDestroy stops the shared image downloader.
 */
package ad.dex.detail

import ad.dex.core.AppConstants
import ad.dex.core.EventClickTask

import android.content.Intent
import android.net.Uri
import android.os.Bundle

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.tjbaobao.framework.tjbase.TJActivity
import com.tjbaobao.framework.ui.BaseTitleBar
import com.tjbaobao.framework.utils.ImageDownloader
import com.tjbaobao.framework.utils.RxJavaUtil
import com.selvinor.ab.face.AdInfo
import com.selvinor.ab.face.msg.EventMsg

abstract class AdDetailActivity : TJActivity() {

    protected val imageDownloader = ImageDownloader.getInstance()
    protected var adInfo: AdInfo? = null

    override fun onInitTitleBar(titleBar: BaseTitleBar) {

    }

    override fun onInitValues(savedInstanceState: Bundle?) {
        adInfo = Gson().fromJson<AdInfo>(intent.getStringExtra("data"), AdInfoTypeToken().type)
    }

    override fun onDestroy() {
        super.onDestroy()
        imageDownloader.stop()
    }

    /**
     * The store page is opened for pck, while the reported event carries adInfo.apkPkg. No event
     * is sent when adInfo or its package is null.
     */
    fun openPlayStore(pck:String) {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse("https://play.google.com/store/apps/details?id=" + pck)
        startActivity(intent)

        adInfo?.let {
            val pkg = it.apkPkg
            val adType = it.type
            val adGroup = it.group
            pkg?.let {
                val eventMsg = EventMsg().apply {
                    app = AppConstants.app
                    country = AppConstants.country
                    event = "click_ad"
                    this.adGroup = adGroup
                    this.adType = adType
                    this.pkg = pkg
                }

                if (eventMsg.event.isNotEmpty()) {
                    RxJavaUtil.runOnIOThread(EventClickTask(eventMsg));
                }
            }
        }
    }

    class AdInfoTypeToken : TypeToken<AdInfo>()
}
