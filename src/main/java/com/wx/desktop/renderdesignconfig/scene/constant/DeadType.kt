/*
 * Content end conditions keyed by their config integer. fromValue falls back to NONE for unknown
 * values.
 */
package com.wx.desktop.renderdesignconfig.scene.constant

enum class DeadType(val value: Int) {
    NONE(0),
    PLAYNUM(1),
    TIME(2),
    MOVEEND(3);
    companion object {
        fun fromValue(value: Int): DeadType {
            return entries.firstOrNull { it.value == value } ?: NONE
        }
    }
}
