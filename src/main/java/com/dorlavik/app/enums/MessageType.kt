/*
 * Three message kinds: TEXT, IMAGE and VIDEO.
 */
package com.dorlavik.app.enums

enum class MessageType {
    TEXT, IMAGE, VIDEO
}
