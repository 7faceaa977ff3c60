/*
 * Holds one message's fields as mutable properties with empty or false defaults. Reply, metaData
 * and media fields sit beside the text, and Gson maps the keys sentby, groupid and is_image onto
 * their camel-case names.
 */
package com.dorlavik.app.beans

import com.google.gson.annotations.SerializedName

class MessagesBean {

    var timestamp = ""

    var username = ""

    var message = ""

    var time = ""

    var date = ""

    var message_id = ""

    var repliedMsgUsrName = ""

    var repliedMsgUsrMsg = ""

    var repliedMsgUsrColor = ""

    var initial = ""

    var color = ""

    var metaDataImage = ""

    var metaDataTitle = ""

    var metaDataDesc = ""

    var metaDataUrl = ""

    @SerializedName("sentby")
    var sentBy = ""

    @SerializedName("groupid")
    var groupId = ""

    @SerializedName("is_image")
    var isImage = false

    var isVideo = false

    var isShowDate = false

    var isReply = false

    var isReplyOfMsgImage = false

    var isReplyOfMsgVideo = false

    var isMetaData = false

    var mediaPath = ""

}
