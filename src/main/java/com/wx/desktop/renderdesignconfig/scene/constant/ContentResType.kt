/*
 * Content resource kinds keyed by their config integer. fromValue returns NONE for any value with
 * no match.
 */
package com.wx.desktop.renderdesignconfig.scene.constant

enum class ContentResType(val value: Int) {
    NONE(0),
    IMAGE(1),
    SPINE(2),
    VIDEO(3),
    EFFECT(4),
    DIALOGUE(5),
    EMPTY(6);
    companion object {
        fun fromValue(value: Int): ContentResType {
            return entries.firstOrNull { it.value == value } ?: NONE
        }
    }
}
