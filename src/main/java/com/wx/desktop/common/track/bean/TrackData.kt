/*
 * Holds one tracking event: its log type, tag, event ID and a mutable map of properties.
 */
package com.wx.desktop.common.track.bean

import androidx.annotation.Keep

@Keep
data class TrackData(
    val logType: String,
    val tag: String,
    val eventId: String,
    val data: MutableMap<String, Any>
)
