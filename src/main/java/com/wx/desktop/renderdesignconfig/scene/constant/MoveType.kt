/*
 * Movement kinds keyed by their config integer. Unlike the other enums, fromValue returns null for
 * an unknown value.
 */
package com.wx.desktop.renderdesignconfig.scene.constant

enum class MoveType(val value: Int) {
    NONE(0),
    LINE(1);

    companion object {
        fun fromValue(value: Int): MoveType? {
            return entries.firstOrNull { it.value == value }
        }
    }
}
