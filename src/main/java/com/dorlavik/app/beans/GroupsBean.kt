/*
 * Holds one group's summary fields, with isPaid kept as a string and unread as a list.
 */
package com.dorlavik.app.beans

class GroupsBean {

    var showUnread: Boolean = false

    var category = ""

    var groupname = ""

    var isPaid = ""

    var lasttimestamp = ""

    var owner = ""

    var groupId = ""

    var unread: List<String> = java.util.ArrayList()
}
