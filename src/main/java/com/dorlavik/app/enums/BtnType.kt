/*
 * Language picked in AlertSelectLanguage: ENGLISH is "en", ARABIC "ar".
 */
package com.dorlavik.app.enums

enum class BtnType {
    ENGLISH, ARABIC
}
