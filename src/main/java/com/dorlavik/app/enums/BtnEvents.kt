/*
 * Which edit-dialog button was pressed, passed to BtnClickEditMesssage.
 */
package com.dorlavik.app.enums

enum class BtnEvents {
    OK, CANCEL
}
