/*
 * Wraps the holiday resource entries, where the list itself may be null.
 */
package com.wx.desktop.core.httpapi.response

data class HolidayResponse(
    val holidayResList: List<HolidayResData>?
)
