/*
 * Exposes one private SharedPreferences file, named by Constant.PREFS_NAME, as typed properties.
 * Each getter reads its key from the store on every access, and each setter opens an editor,
 * writes that one key and applies it. Nothing is cached in the object itself, so separate
 * instances built on the same context see each other's writes. clearAllSharedata wipes every key
 * in the file at once, after which each getter falls back to its own default.
 */
package com.dorlavik.app.utils

import android.content.Context

/**
 * Every property goes through mContext to reach the preferences, and the property is an internal
 * var, so reassigning it changes where all later reads and writes go.
 */
class MySharedPreferencesData(internal var mContext: Context) {

    /**
     * Returns "" instead of null when the key was never written. Passing null to the setter makes
     * putString drop the key, so the next read gives "" again.
     */
    var displayName: String?
        get() = mContext.getSharedPreferences(Constant.PREFS_NAME, Context.MODE_PRIVATE)
            .getString("displayName", "")
        set(displayName) {
            val editor =
                mContext.getSharedPreferences(Constant.PREFS_NAME, Context.MODE_PRIVATE).edit()
            editor.putString("displayName", displayName)
            // apply updates the in-memory copy at once and writes to disk in the background, so
            // the setter neither blocks nor reports a failed write.
            editor.apply()
        }
    var email: String?
        get() = mContext.getSharedPreferences(Constant.PREFS_NAME, Context.MODE_PRIVATE)
            .getString("email", "")
        set(email) {
            val editor =
                mContext.getSharedPreferences(Constant.PREFS_NAME, Context.MODE_PRIVATE).edit()
            editor.putString("email", email)
            editor.apply()
        }

    var phone: String?
        get() = mContext.getSharedPreferences(Constant.PREFS_NAME, Context.MODE_PRIVATE)
            .getString("phone", "")
        set(phone) {
            val editor =
                mContext.getSharedPreferences(Constant.PREFS_NAME, Context.MODE_PRIVATE).edit()
            editor.putString("phone", phone)
            editor.apply()
        }
    var userID: String?
        get() = mContext.getSharedPreferences(Constant.PREFS_NAME, Context.MODE_PRIVATE)
            .getString("userID", "")
        set(userID) {
            val editor =
                mContext.getSharedPreferences(Constant.PREFS_NAME, Context.MODE_PRIVATE).edit()
            editor.putString("userID", userID)
            editor.apply()
        }

    /**
     * Reads false both when night mode was turned off and when it was never set.
     */
    var isNightMode: Boolean
        get() = mContext.getSharedPreferences(Constant.PREFS_NAME, Context.MODE_PRIVATE)
            .getBoolean("isNightMode", false)
        set(isNightMode) {
            val editor =
                mContext.getSharedPreferences(Constant.PREFS_NAME, Context.MODE_PRIVATE).edit()
            editor.putBoolean("isNightMode", isNightMode)
            editor.apply()
        }

    var color: String?
        get() = mContext.getSharedPreferences(Constant.PREFS_NAME, Context.MODE_PRIVATE)
            .getString("color", "")
        set(color) {
            val editor =
                mContext.getSharedPreferences(Constant.PREFS_NAME, Context.MODE_PRIVATE).edit()
            editor.putString("color", color)
            editor.apply()
        }

    var initial: String?
        get() = mContext.getSharedPreferences(Constant.PREFS_NAME, Context.MODE_PRIVATE)
            .getString("initial", "")
        set(initial) {
            val editor =
                mContext.getSharedPreferences(Constant.PREFS_NAME, Context.MODE_PRIVATE).edit()
            editor.putString("initial", initial)
            editor.apply()
        }

    var userName: String?
        get() = mContext.getSharedPreferences(Constant.PREFS_NAME, Context.MODE_PRIVATE)
            .getString("userName", "")
        set(userName) {
            val editor =
                mContext.getSharedPreferences(Constant.PREFS_NAME, Context.MODE_PRIVATE).edit()
            editor.putString("userName", userName)
            editor.apply()
        }

    /**
     * This is the only string property whose default is not empty: an unset or cleared language
     * reads as "en".
     */
    var language: String?
        get() = mContext.getSharedPreferences(Constant.PREFS_NAME, Context.MODE_PRIVATE)
            .getString("language", "en")
        set(language) {
            val editor =
                mContext.getSharedPreferences(Constant.PREFS_NAME, Context.MODE_PRIVATE).edit()
            editor.putString("language", language)
            editor.apply()
        }

    /**
     * The stored key "FCMTokenSynced_v3" differs from the property name. Changing the key string
     * makes every existing install read false again, because the old key is no longer looked up.
     */
    var isFCMTokenSynced: Boolean
        get() = mContext.getSharedPreferences(Constant.PREFS_NAME, Context.MODE_PRIVATE)
            .getBoolean("FCMTokenSynced_v3", false)
        set(isSynced) {
            val editor =
                mContext.getSharedPreferences(Constant.PREFS_NAME, Context.MODE_PRIVATE).edit()
            editor.putBoolean("FCMTokenSynced_v3", isSynced)
            editor.apply()
        }
    /**
     * Defaults to "" like the other plain strings, so an empty value cannot be told apart from a
     * key that was never set.
     */
    var fcmTokenKey: String?
        get() = mContext.getSharedPreferences(Constant.PREFS_NAME, Context.MODE_PRIVATE)
            .getString("fcmTokenKey", "")
        set(fcmTokenKey) {
            val editor =
                mContext.getSharedPreferences(Constant.PREFS_NAME, Context.MODE_PRIVATE).edit()
            editor.putString("fcmTokenKey", fcmTokenKey)
            editor.apply()
        }

    /**
     * Removes every key in the file, the flags and language included. Afterwards isNightMode and
     * isFCMTokenSynced read false, language reads "en", and the two list-like properties read
     * "[]".
     */
    fun clearAllSharedata() {
        val editor = mContext.getSharedPreferences(Constant.PREFS_NAME, Context.MODE_PRIVATE).edit()
        editor.clear()
        editor.apply()
    }

    /**
     * The stored key is capitalised as "OldNotifications". The default is the text "[]" rather
     * than "", so a value that was never written still reads as an empty array.
     */
    var oldNotifications: String?
        get() = mContext.getSharedPreferences(
            Constant.PREFS_NAME,
            Context.MODE_PRIVATE
        ).getString("OldNotifications", "[]")
        set(value) {
            val editor = mContext.getSharedPreferences(
                Constant.PREFS_NAME,
                Context.MODE_PRIVATE
            ).edit()
            editor.putString("OldNotifications", value)
            editor.apply()
        }
    /**
     * Uses the same "[]" default as oldNotifications.
     */
    var mutedGroups: String?
        get() = mContext.getSharedPreferences(Constant.PREFS_NAME, Context.MODE_PRIVATE)
            .getString("mutedGroups", "[]")
        set(value) {
            val editor =
                mContext.getSharedPreferences(Constant.PREFS_NAME, Context.MODE_PRIVATE).edit()
            editor.putString("mutedGroups", value)
            editor.apply()
        }
    var expiration: String?
        get() = mContext.getSharedPreferences(Constant.PREFS_NAME, Context.MODE_PRIVATE)
            .getString("expiration", "")
        set(value) {
            val editor =
                mContext.getSharedPreferences(Constant.PREFS_NAME, Context.MODE_PRIVATE).edit()
            editor.putString("expiration", value)
            editor.apply()
        }
    var packageId: String?
        get() = mContext.getSharedPreferences(Constant.PREFS_NAME, Context.MODE_PRIVATE)
            .getString("packageId", "")
        set(value) {
            val editor =
                mContext.getSharedPreferences(Constant.PREFS_NAME, Context.MODE_PRIVATE).edit()
            editor.putString("packageId", value)
            editor.apply()
        }
    var packageName: String?
        get() = mContext.getSharedPreferences(Constant.PREFS_NAME, Context.MODE_PRIVATE)
            .getString("packageName", "")
        set(value) {
            val editor =
                mContext.getSharedPreferences(Constant.PREFS_NAME, Context.MODE_PRIVATE).edit()
            editor.putString("packageName", value)
            editor.apply()
        }
}
