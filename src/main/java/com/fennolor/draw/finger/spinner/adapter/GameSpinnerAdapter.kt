/*
 * Shows each drawable resource id in the list as one image row; the list holds ids, not images.
 */
package com.fennolor.draw.finger.spinner.adapter

import android.view.View

import androidx.appcompat.widget.AppCompatImageView

import com.fennolor.draw.finger.spinner.R
import com.tjbaobao.framework.base.BaseRecyclerAdapter
import com.tjbaobao.framework.ui.BaseRecyclerView

class GameSpinnerAdapter(list: MutableList<Int>)
    : BaseRecyclerAdapter<Int>(list, R.layout.game_spinner_item_layout) {

    /**
     * info is a drawable resource id passed straight to setImageResource; the cast holds because
     * onGetHolder only creates Holder.
     */
    override fun onBindViewHolder(baseViewHolder: BaseRecyclerView.BaseViewHolder, info: Int, position: Int) {
        (baseViewHolder as Holder).ivItem.setImageResource(info)
    }

    override fun onGetHolder(view: View, viewType: Int): BaseRecyclerView.BaseViewHolder {
        return Holder(view)
    }

    inner class Holder(view: View) : BaseRecyclerView.BaseViewHolder(view) {
        val ivItem: AppCompatImageView = view.findViewById(R.id.ivItem)

        override fun onInitView(view: View) {

        }
    }
}
