/*
 * Scene categories keyed by their config integer. fromValue turns any value with no matching entry
 * into NONE.
 */
package com.wx.desktop.renderdesignconfig.scene.constant

enum class SceneType(val value: Int) {
    NONE(0),
    BASE(1),
    FIRSTENTER(2),
    OPENSCREEN(3),
    LOWPOWER(4),
    CHARGE(5),
    BIGACT(6);
    companion object {
        fun fromValue(value: Int): SceneType {
            return entries.firstOrNull { it.value == value } ?: NONE
        }
    }
}
