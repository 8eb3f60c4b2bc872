/*
 * Base for event trackers: when the device is offline, track hands the built event to EventSender;
 * otherwise it runs the subclass's report in a coroutine on the app's scope, so track returns
 * before the report finishes.
 */
package com.wx.desktop.common.track

import android.content.Context
import com.wx.desktop.core.util.ContextUtil
import kotlinx.coroutines.launch
import logging.AppLogger
import app.util.NetworkUtil

abstract class AbsEventTracker(private val name: String? = null) {
    /**
     * Read once, when the tracker is constructed.
     */
    private val scope = ContextUtil.getApp().scope

    protected fun getContext(): Context {
        return ContextUtil.getContext().applicationContext
    }

    protected fun getName(): String? {
        return name
    }

    protected abstract suspend fun report(tag: String, eventId: String, data: Map<String, Any?>?)
    protected fun logTrack(tag: String, eventId: String, data: Map<String, Any?>?, msg: String = "") {
        // %-13s pads the name to 13 columns so log lines align; a null name prints as null.
        AppLogger.d("EventTracker", String.format("%-13s tag=%s id=%s, params=%s; %s", name, tag, eventId, data, msg))
    }

    fun track(tag: String, eventId: String, data: Map<String, Any?>?) {
        // Without a network the event is handed to the sender instead of being reported now
        if (!NetworkUtil.isNetworkAvailable(ContextUtil.getContext())) {
            EventSender.send(EventBuilder.build(tag, eventId, data))
            return
        }

        scope.launch {
            try {
                report(tag, eventId, data)
            } catch (e: Exception) {
                AppLogger.e("EventTracker", "${getName()} track error with event $eventId", e)
            }
        }
    }

    companion object
}
