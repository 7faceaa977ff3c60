/*
 * Shows a two-item list dialog for the app language and passes the pick to the BtnClick set by
 * setBtnClick, as a BtnType and the code "en" or "ar".
 */
package com.dorlavik.app.alerts

import android.content.Context
import androidx.appcompat.app.AlertDialog
import com.dorlavik.app.R
import com.dorlavik.app.enums.BtnType

/**
 * Offers English and Arabic; a choice is passed to the BtnClick and closes the dialog.
 */
class AlertSelectLanguage(private val context: Context) {

    interface BtnClick {
        /**
         * show ignores the returned Boolean; the dialog closes after any pick.
         */
        fun onButtonClicked(type: BtnType, value: String): Boolean
    }

    private var btnClick: BtnClick? = null

    fun setBtnClick(btnClick: BtnClick): AlertSelectLanguage {
        this.btnClick = btnClick
        return this
    }

    fun show() {
        AlertDialog.Builder(context)
            .setTitle(R.string.alert_select_language_title)
            .setItems(arrayOf(context.getString(R.string.en), context.getString(R.string.ar))) { dialog, which ->
                if (which == 0) {
                    btnClick?.onButtonClicked(BtnType.ENGLISH, "en")
                } else {
                    btnClick?.onButtonClicked(BtnType.ARABIC, "ar")
                }
                dialog.dismiss()
            }
            .show()
    }
}
