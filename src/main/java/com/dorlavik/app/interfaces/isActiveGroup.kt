/*
 * Callback taking two flags, isActive and isLanguage, together.
 */
package com.dorlavik.app.interfaces

interface isActiveGroup {
    fun isActiveAndLanguage(isActive: Boolean, isLanguage: Boolean)
}
