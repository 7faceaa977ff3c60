/*
 * Builds a dialog for editing text. It is prefilled by setText and reports to the action set by
 * setBtnClickMessageAction; both setters return this, so they chain before show. OK passes the
 * current text to the action and dismisses only when it returns true, so the action decides
 * whether the dialog stays open. Cancel reports the text too, and dismisses whatever the action
 * returns.
 */
package com.dorlavik.app.alerts

import android.content.Context
import android.view.LayoutInflater
import android.widget.Button
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatEditText
import com.dorlavik.app.R
import com.dorlavik.app.enums.BtnEvents
import com.dorlavik.app.interfaces.BtnClickEditMesssage

/**
 * A dialog to edit a message's text. OK closes it only when the action accepts the text; Cancel
 * always closes it.
 */
class AlertEditMsg(private val context: Context) {

    /**
     * While this is null, OK never closes the dialog, because the null-safe call yields null, not
     * true.
     */
    private var btnClickEditMesssage: BtnClickEditMesssage? = null
    private var text = ""

    fun setBtnClickMessageAction(btnClickEditMesssage: BtnClickEditMesssage): AlertEditMsg {
        this.btnClickEditMesssage = btnClickEditMesssage
        return this
    }

    fun setText(text: String): AlertEditMsg {
        this.text = text
        return this
    }

    fun show() {
        // Inflated with no parent, since setView puts it into the dialog's own frame.
        val view = LayoutInflater.from(context).inflate(R.layout.alert_edit_msg, null)
        val edtEditMessage = view.findViewById<AppCompatEditText>(R.id.edtEditMessage)!!
        val btnEditOk = view.findViewById<Button>(R.id.btnEditOk)!!
        val btnEditCancel = view.findViewById<Button>(R.id.btnEditCancel)!!
        edtEditMessage.setText(text)
        val dialog = AlertDialog.Builder(context).setTitle(R.string.edit_message).setView(view).create()
        btnEditOk.setOnClickListener {
            if (btnClickEditMesssage?.onButtonClick(BtnEvents.OK, edtEditMessage.text.toString()) == true) {
                dialog.dismiss()
            }
        }
        btnEditCancel.setOnClickListener {
            btnClickEditMesssage?.onButtonClick(BtnEvents.CANCEL, edtEditMessage.text.toString())
            dialog.dismiss()
        }
        dialog.show()
    }
}
