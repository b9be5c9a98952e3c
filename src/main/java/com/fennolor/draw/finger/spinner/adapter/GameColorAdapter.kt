/*
 * Binds each ColorEnum to a PolygonChooseImageView and marks as selected the row whose name equals
 * the colour name stored in AppConfigUtil.GAME_CONFIG_COLOR_NAME.
 */
package com.fennolor.draw.finger.spinner.adapter

import android.view.View

import com.fennolor.draw.finger.spinner.R
import com.fennolor.draw.finger.spinner.info.ColorEnum
import com.fennolor.draw.finger.spinner.ui.PolygonChooseImageView
import com.fennolor.draw.finger.spinner.utils.AppConfigUtil
import com.tjbaobao.framework.base.BaseRecyclerAdapter
import com.tjbaobao.framework.ui.BaseRecyclerView

class GameColorAdapter(list: MutableList<ColorEnum>)
    : BaseRecyclerAdapter<ColorEnum>(list, R.layout.game_color_item_layout) {

    override fun onBindViewHolder(baseViewHolder: BaseRecyclerView.BaseViewHolder, info: ColorEnum, position: Int) {
        val holder = baseViewHolder as Holder
        holder.ivItem.initData(info)
        // The match is on the enum constant's name, such as "COLOR3", so that is the form the
        // stored value must take. If nothing matches, no row is selected. Selection is read only
        // at bind time.
        holder.ivItem.isSelected = info.name == AppConfigUtil.GAME_CONFIG_COLOR_NAME.value<String>()
    }

    override fun onGetHolder(view: View, viewType: Int): BaseRecyclerView.BaseViewHolder {
        return Holder(view)
    }

    inner class Holder(view: View) : BaseRecyclerView.BaseViewHolder(view) {
        val ivItem: PolygonChooseImageView = view.findViewById(R.id.ivItem)

        override fun onInitView(view: View) {

        }
    }
}
