/*
 * Callback onClickedReplyBtn, which receives one MessagesBean.
 */
package com.dorlavik.app.interfaces

import com.dorlavik.app.beans.MessagesBean

interface isReplyClick {
    fun onClickedReplyBtn(msgBean: MessagesBean)
}
