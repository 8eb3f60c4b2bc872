/*
 * Sends bind-page analytics through Tracker: one page-view event, and click events that carry the
 * entry source and how long the page has been open.
 */
package com.misadex.ipspace.login.utils

import com.wx.desktop.common.track.Tracker

class BindPageTracker {

    private val startTime = System.currentTimeMillis()
    private var from = 0

    private val elapsedMs: Long
        get() = System.currentTimeMillis() - startTime

    fun setFrom(from: Int) {
        this.from = from
    }

    /**
     * Uses the from argument, not the field stored by setFrom.
     */
    fun trackBindPage(isPhoneLogin: Boolean, from: Int) {
        Tracker.apply {
            val map = this.viewParams().toMutableMap()
            map["from"] = from
            map["loginType"] = if (isPhoneLogin) "0" else "1"
            this.trackEvent("login", "interactBind", "bindPage", map)
        }
    }

    fun trackBindClick(type: String) {
        Tracker.apply {
            val map = this.clickParams().toMutableMap()
            map["from"] = this@BindPageTracker.from
            // Milliseconds since this tracker was created, sent as a string.
            map["pageStayTime"] = elapsedMs.toString()
            map["btnType"] = type
            this.trackEvent("login", "interactBind", "bindClick", map)
        }
    }

}
