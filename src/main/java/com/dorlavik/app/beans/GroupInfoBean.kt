/*
 * Holds a group's details, and Gson's SerializedName annotations map the lowercase keys groupname,
 * lastmessage, lastname and lasttimestamp onto these property names.
 */
package com.dorlavik.app.beans

import com.google.gson.annotations.SerializedName

class GroupInfoBean {

    var category = ""

    var description = ""

    @SerializedName("groupname")
    var groupName = ""

    /**
     * Starts true, as do isPaid and isPublic.
     */
    var isActive = true

    var isPaid = true

    var isPublic = true

    @SerializedName("lastmessage")
    var lastMessage = ""

    @SerializedName("lastname")
    var lastName = ""

    @SerializedName("lasttimestamp")
    var timeStamp = ""

    var owner = ""
}
