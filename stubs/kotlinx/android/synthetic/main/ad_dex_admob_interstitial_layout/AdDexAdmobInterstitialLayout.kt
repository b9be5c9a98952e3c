// Stands for code the removed Kotlin Android Extensions plugin generated for
// res/layout/ad_dex_admob_interstitial_layout.xml: the views ATestActivity uses, each a findViewById of its id.
package kotlinx.android.synthetic.main.ad_dex_admob_interstitial_layout

import android.app.Activity
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import com.selvinor.ab.face.R
import com.tjbaobao.framework.ui.BaseRecyclerView

/**
 * Unlike the plugin's generated accessors, which cache each view per Activity, every read here
 * calls findViewById again.
 */
val Activity.recyclerView: BaseRecyclerView get() = findViewById(R.id.recyclerView)
val Activity.tvTitle: TextView get() = findViewById(R.id.tvTitle)
val Activity.tvTitleShort: TextView get() = findViewById(R.id.tvTitleShort)
val Activity.tvTitleSub: TextView get() = findViewById(R.id.tvTitleSub)
val Activity.tvStar: TextView get() = findViewById(R.id.tvStar)
val Activity.tvNumP: TextView get() = findViewById(R.id.tvNumP)
val Activity.tvDownloadNum: TextView get() = findViewById(R.id.tvDownloadNum)
val Activity.ivIcon: AppCompatImageView get() = findViewById(R.id.ivIcon)
val Activity.ivClose: AppCompatImageView get() = findViewById(R.id.ivClose)
val Activity.btInstall: AppCompatButton get() = findViewById(R.id.btInstall)
