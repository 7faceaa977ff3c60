/*
 * Action for AlertEditMsg; returning true on OK closes the dialog.
 */
package com.dorlavik.app.interfaces

import com.dorlavik.app.enums.BtnEvents

interface BtnClickEditMesssage {
    fun onButtonClick(button: BtnEvents, editMessage: String): Boolean
}
