package com.fennolor.draw.finger.spinner.dialog

import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.Window

import com.fennolor.draw.finger.spinner.R

/**
 * Asks before the drawing is cleared; the caller overrides onBtContinueClick. It holds its Dialog
 * instead of being one, so findViewById inside an override still reaches the activity.
 */
open class CleanDialog(context: Context) {
    private val dialog = Dialog(context)

    init {
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.clean_dialog_layout)
        dialog.findViewById<View>(R.id.btContinue).setOnClickListener {
            onBtContinueClick(it)
            dialog.dismiss()
        }
        dialog.findViewById<View>(R.id.btCancel).setOnClickListener { dialog.dismiss() }
    }

    fun show() {
        dialog.show()
    }

    open fun onBtContinueClick(view: View) {

    }
}
