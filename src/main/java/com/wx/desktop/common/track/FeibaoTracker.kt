/*
 * Sends events to a remote HTTP endpoint through the initializer's HTTP API, once
 * BaseTracker.track has decided to run here. shouldTrack rejects any event missing logType, tag or
 * eventId, and realTrack builds a TrackDataReq from the account id, the SpUtils prefill number,
 * logType and the data map, then posts it. getChannelType supplies the code used when another
 * process forwards the event over IPC.
 */
package com.wx.desktop.common.track

import android.text.TextUtils
import com.wx.desktop.common.track.bean.TrackData
import com.wx.desktop.core.httpapi.model.TrackDataReq
import com.wx.desktop.core.ipc.api.TrackApiActor
import com.wx.desktop.core.util.ContextUtil
import com.wx.desktop.common.util.SpUtils
import logging.Logger3
import runtime.AppRuntime

/**
 * Feibao tracker.that will track data to Feibao platform by calling a particular api method.
 */
class FeibaoTracker : BaseTracker() {
    override fun shouldTrack(trackData: TrackData): Boolean {
        // All three must be non-empty; TextUtils.isEmpty treats null and "" the same.
        if (TextUtils.isEmpty(trackData.logType) || TextUtils.isEmpty(trackData.tag) || TextUtils.isEmpty(trackData.eventId)) {
            Logger3.e(className, "no 'logType' or 'event_id' or 'log_tag' in track json param: $trackData")
            return false
        }
        return true
    }

    override suspend fun realTrack(data: TrackData) {
        // With no account the request still goes out, with uid 0.
        val uid = AppRuntime.getInstance().getAccountId() ?: 0L
        val identifier = SpUtils.getAuthPrefillPhoneNumber()
        val req = TrackDataReq(uid, identifier, data.logType, data.data)
        // The result is only logged, never checked. A thrown exception reaches the catch in
        // BaseTracker.track.
        val postTrackRequest = ContextUtil.getInitializer().getHttpApi().track(req)
        Logger3.d(className, "logTrack event posted: logType=${data.logType}, data=${data.data}, postTrackRequest: success=${postTrackRequest}")
    }

    override fun getChannelType(): Int {
       return TrackApiActor.ACTION_EVENT_FEIBAO
    }
}
