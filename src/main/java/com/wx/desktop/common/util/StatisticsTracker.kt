package com.wx.desktop.common.util

import com.wx.desktop.common.track.Tracker

/** Single named events of the home screen (e.g. "uncta": consent given in the in-app dialog). */
object StatisticsTracker {
    @JvmStatic
    fun track(eventId: String) {
        Tracker.trackEvent("common", "bathmos", eventId, emptyMap())
    }
}
