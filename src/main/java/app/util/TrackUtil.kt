package app.util

import android.content.Context
import com.wx.desktop.common.track.Tracker
import com.wx.desktop.common.track.UmengTracker

/** Performance reports of this process (page load time and result), sent through [Tracker]. */
object TrackUtil {
    private var processTag: String = ""

    /** One page-load report: the page, how long it took, "success" or the error code, and the error text. */
    class TrackEvent {
        var pageUrl: String? = null
        var sessionDuration: Long = 0
        var result: String? = null
        var errorMsg: String? = null
        /** When the page load started, when the page was created, time resumed, and whether it came by a role switch. */
        var eventStartTime: Long = 0
        var createTime: Long = 0
        var resumeDuration: Long = 0
        var isSwitch: Boolean = false
    }

    /** Remembers the process tag and pre-initialises the analytics SDK (no data leaves before consent). */
    @JvmStatic
    fun init(context: Context, processTag: String) {
        this.processTag = processTag
        UmengTracker.preInit(context)
    }

    @JvmStatic
    fun track(context: Context, event: TrackEvent) {
        val data = HashMap<String, Any>()
        event.pageUrl?.let { data["page_url"] = it }
        data["duration"] = event.sessionDuration
        event.result?.let { data["result"] = it }
        event.errorMsg?.let { data["error_msg"] = it }
        data["resume_duration"] = event.resumeDuration
        data["is_switch"] = event.isSwitch
        Tracker.trackEvent("monitor", processTag, "page_load", data)
    }
}
