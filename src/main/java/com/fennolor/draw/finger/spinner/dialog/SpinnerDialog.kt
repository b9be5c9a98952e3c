/*
 * Dialog with a sideways list of four centre drawables; a chosen row reaches the caller through
 * setOnItemClickListener.
 */
package com.fennolor.draw.finger.spinner.dialog

import android.app.Dialog
import android.content.Context
import android.view.Window

import com.fennolor.draw.finger.spinner.R
import com.fennolor.draw.finger.spinner.adapter.GameSpinnerAdapter
import com.tjbaobao.framework.base.BaseRecyclerAdapter
import com.tjbaobao.framework.ui.BaseRecyclerView

/**
 * Lists the spinner centres to choose from.
 */
class SpinnerDialog(context: Context) : Dialog(context) {
    /**
     * The order here is the order shown, and a listener's info argument is one of these ids.
     */
    private val adapter = GameSpinnerAdapter(mutableListOf(R.drawable.centre_1, R.drawable.centre_2, R.drawable.centre_3, R.drawable.centre_4))

    init {
        // Must come before setContentView, since Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.spinner_dialog_layout)
        // 0 sits where IndexActivity passes RecyclerView.VERTICAL and equals
        // RecyclerView.HORIZONTAL, so the centres run sideways.
        findViewById<BaseRecyclerView>(R.id.recyclerView).toListView(0, false)
        findViewById<BaseRecyclerView>(R.id.recyclerView).adapter = adapter
    }

    fun setOnItemClickListener(listener: BaseRecyclerAdapter.OnItemClickListener<GameSpinnerAdapter.Holder, Int>) {
        adapter.setOnItemClickListener(listener)
    }
}
