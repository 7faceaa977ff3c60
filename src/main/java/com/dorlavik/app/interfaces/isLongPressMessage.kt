/*
 * Callback taking a MessagesBean together with its Int position.
 */
package com.dorlavik.app.interfaces

import com.dorlavik.app.beans.MessagesBean

interface isLongPressMessage {
    fun onActionOpen(msgBean: MessagesBean, position: Int)
}
