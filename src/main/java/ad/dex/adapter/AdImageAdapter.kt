/*
 * Binds a list of image addresses to rows of a recycler list, one picture per row. The base
 * adapter inflates the item layout, onGetHolder wraps each row view in an ImageViewHolder, and
 * onBindViewHolder turns the item into a full address with AdPathHelper.resolveUrl. It then hands
 * that address and the row's image view to the shared ImageDownloader.
 */
package ad.dex.adapter

import ad.dex.core.AdPathHelper

import android.view.View

import androidx.appcompat.widget.AppCompatImageView

import com.tjbaobao.framework.base.BaseRecyclerAdapter
import com.tjbaobao.framework.ui.BaseRecyclerView
import com.tjbaobao.framework.utils.ImageDownloader
import com.selvinor.ab.face.R

internal class AdImageAdapter(infoList: List<*>)
    : BaseRecyclerAdapter<Any>(infoList, R.layout.ad_dex_admob_interstitial_item_img_layout) {

    private val imageDownloader: ImageDownloader = ImageDownloader.getInstance()

    override fun onBindViewHolder(baseViewHolder: BaseRecyclerView.BaseViewHolder, info: Any, position: Int) {
        val holder:ImageViewHolder = baseViewHolder as ImageViewHolder
        // Every item must be a String, because any other type throws ClassCastException here.
        val url = info as String
        imageDownloader.load(AdPathHelper.resolveUrl(url), holder.imageView)
    }

    override fun onGetHolder(view: View, viewType: Int): BaseRecyclerView.BaseViewHolder {
        return ImageViewHolder(view)
    }


    internal inner class ImageViewHolder(view: View) : BaseRecyclerView.BaseViewHolder(view) {
        val imageView: AppCompatImageView = view.findViewById(R.id.ivImage)

        override fun onInitView(view: View) {

        }
    }
}
