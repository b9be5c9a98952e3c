/*
 * Shows one app promotion from adInfo: name, descriptions, rating, rater count, downloads, icon
 * and a horizontal screenshot strip. Launcher.start passes the AdInfo as JSON under the "data"
 * extra. The install button opens the Play Store for apkPkg, and the close icon finishes the
 * activity.
 */
package com.selvinor.ab.face.activity

import ad.dex.core.AdPathHelper
import ad.dex.adapter.AdImageAdapter
import ad.dex.detail.AdDetailActivity
import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.tjbaobao.framework.ui.BaseRecyclerView
import com.tjbaobao.framework.utils.Tools
import com.selvinor.ab.face.AdInfo
import com.selvinor.ab.face.R
import kotlinx.android.synthetic.main.ad_dex_admob_interstitial_layout.*

class ATestActivity : AdDetailActivity(){
    private val imageUrls = ArrayList<String>()
    // imageUrls is handed to the adapter once and later changed in place, followed by
    // notifyDataSetChanged.
    private val adapter = AdImageAdapter(imageUrls)
    override fun onLoadData() {

    }

    // Empty override, so back presses do nothing and ivClose is the way out.
    override fun onBackPressed() {

    }

    override fun onInitView() {
        setContentView(R.layout.ad_dex_admob_interstitial_layout)
        recyclerView.toListView(RecyclerView.HORIZONTAL, false)
        recyclerView.adapter = adapter
        val info = adInfo
        if(info!=null){
            tvTitle.text = info.name
            tvTitleShort.text = info.contentShort
            tvTitleSub.text = info.content
            tvStar.text = info.star
            tvNumP.text = info.starUser
            tvDownloadNum.text = info.downloadNum
            // Cleared first so the strip holds only this ad's images; with a null imageUrlList it
            // stays empty and no notify is sent.
            imageUrls.clear()
            info.imageUrlList?.let {
                imageUrls.addAll(it)
                adapter.notifyDataSetChanged()
            }
            val iconUrl = AdPathHelper.resolveUrl(info.apkIcon)
            imageDownloader.load(iconUrl, ivIcon)
        }
        btInstall.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // A true result drops the tap; a null adInfo or apkPkg also leaves the tap with no
                // effect.
                if(Tools.cantOnclik()){
                    return
                }
                val info = adInfo
                if(info!=null){
                    val apkPkg = info.apkPkg
                    if (apkPkg!=null){
                        openPlayStore(apkPkg)
                    }
                }
            }

        })
        ivClose.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if(Tools.cantOnclik()){
                    return
                }
                finish()
            }
        })
    }

    companion object Launcher{
        fun start(activity: Activity, info: AdInfo){
            val intent = Intent(activity, ATestActivity::class.java)
            // Gson turns the AdInfo into a JSON string so it can travel as a String extra.
            intent.putExtra("data",Gson().toJson(info))
            activity.startActivity(intent)
        }
    }
}
