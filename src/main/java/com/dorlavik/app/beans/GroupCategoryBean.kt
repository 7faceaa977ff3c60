/*
 * Holds one category's fields plus its GroupsBean list, with mutable expand and unread flags.
 */
package com.dorlavik.app.beans

class GroupCategoryBean {

    var isExpend: Boolean = false

    var showUnread: Boolean = false

    var owner = ""

    var name = ""

    var lasttimestamp = ""

    var id = ""

    var language = ""

    var order = ""

    var groupsBeanList: List<GroupsBean> = ArrayList()

}
