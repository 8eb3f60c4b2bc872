package com.wx.desktop.common.track

import android.content.Context
import app.util.GsonUtil
import app.util.ProcessUtil
import com.wx.desktop.common.track.bean.TrackData
import com.wx.desktop.core.util.ContextUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import logging.Logger3

/**
 * track a event to someplace(like umeng or other) which depends.
 * how to track and where to track depends on different implementation of different [BaseTracker] subclass.
 */
abstract class BaseTracker {
    protected val context: Context
        get() = ContextUtil.getContext().applicationContext

    private val scope: CoroutineScope = ContextUtil.getInitializer().getScope()
    val className: String = this.javaClass.simpleName

    /**
     * In the main process the event is tracked on the shared scope. Any exception from shouldTrack
     * or realTrack is only logged, never rethrown to the caller.
     */
    open fun track(data: TrackData) {
        if (ProcessUtil.isMainProcess()) {
            scope.launch {
                try {
                    if (!shouldTrack(data)) {
                        return@launch
                    }
                    realTrack(data)
                } catch (e: Exception) {
                    Logger3.e(className, "track error event=${data.eventId}", e)
                }
            }
        } else {
            // outside the main process the event is forwarded for tracking
            ContextUtil.getInitializer().getIpcClient().requestAsync(1, getChannelType(), GsonUtil.toJson(data))
        }
    }

    /**
     * This must stay unique per subclass, because forwarded events are routed by it.
     */
    protected abstract fun getChannelType(): Int

    /**
     * whether tracking or not.
     */
    protected abstract fun shouldTrack(trackData: TrackData): Boolean

    /**
     * do the real tracking job.
     */
    protected abstract suspend fun realTrack(data: TrackData)
}
