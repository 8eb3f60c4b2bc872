/*
 * Charge scene phases keyed by their config integer. fromValue maps any unknown value to NONE.
 */
package com.wx.desktop.renderdesignconfig.scene.constant

enum class ChargeSceneStatus(val value: Int) {
    NONE(0),
    START(1),
    LOOP(2),
    END(3);
    companion object {
        fun fromValue(value: Int): ChargeSceneStatus {
            return entries.firstOrNull { it.value == value } ?: NONE
        }
    }
}
