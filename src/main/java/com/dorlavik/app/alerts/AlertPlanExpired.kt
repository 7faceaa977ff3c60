package com.dorlavik.app.alerts

import android.app.Activity
import android.content.Context
import androidx.appcompat.app.AlertDialog
import com.dorlavik.app.R

/**
 * Shown when the user's plan has expired. It cannot be cancelled, and its only button closes the
 * app, so nothing past it can be reached.
 */
class AlertPlanExpired(private val context: Context, private val activity: Activity) {

    fun show() {
        // Back and taps outside can't close this dialog. finishAffinity closes this activity
        // together with the ones below it in the task.
        AlertDialog.Builder(context)
            .setTitle(R.string.plan_expired)
            .setMessage(R.string.plan_expired_msg)
            .setCancelable(false)
            .setPositiveButton(R.string.close_app) { _, _ -> activity.finishAffinity() }
            .show()
    }
}
