/*
 * Holds a user's profile fields; all but subscriber are nullable strings defaulting to empty.
 */
package com.dorlavik.app.beans

class UsersBean {

    var subscriber = false

    var color: String? = ""

    var displayName: String? = ""

    var email: String? = ""

    var language: String? = ""

    var uid: String? = ""

    var fcmToken: String? = ""

}
