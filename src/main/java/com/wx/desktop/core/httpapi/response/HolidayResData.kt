/*
 * Describes one role's day and night image URLs with a validityTime string.
 */
package com.wx.desktop.core.httpapi.response

data class HolidayResData(
    val roleId: String,
    val dayImgUrl: String,
    val nightImgUrl: String,
    val validityTime: String
)
