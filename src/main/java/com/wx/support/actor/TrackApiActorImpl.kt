/*
 * Serves tracking requests arriving over IPC: action 3 forwards an event to Umeng and action 4 to
 * Feibao, while any other action throws UnsupportedOperationException. Both paths parse the JSON
 * payload into TrackData with the numeric Gson, hand it to Tracker and answer with the fixed
 * {"code":0}. A null payload or any exception during parsing or tracking is turned into an error
 * result with code 10004.
 */
package com.wx.support.actor

import com.misadex.ipspace.ipc.BaseActor
import com.wx.desktop.common.track.Tracker
import com.wx.desktop.common.track.bean.TrackData
import com.wx.desktop.core.ipc.api.TrackApiActor
import app.util.GsonUtil

class TrackApiActorImpl : BaseActor(), TrackApiActor {

    private fun trackToFeibao(jsonData: String?): String {
        if (jsonData == null) {
            return createErrResultJson(10004, "trackToFeibao IPC request jsonData is null")
        }
        try {
            val trackData = GsonUtil.getNumericGson().fromJson(jsonData, TrackData::class.java)
            // let discards whatever Tracker returns, so a call that completes without throwing
            // always reports success.
            return Tracker.trackToFeibao(trackData).let { "{\"code\":0}" }
        } catch (ex: Exception) {
            return createErrResultJson(10004, "trackToFeibao IPC request jsonData parse error ," + ex.message)
        }
    }

    private fun trackToUmeng(jsonData: String?): String {
        if (jsonData == null) {
            return createErrResultJson(10004, "trackToUmeng IPC request jsonData is null")
        }
        try {
            val trackData = GsonUtil.getNumericGson().fromJson(jsonData, TrackData::class.java)
            return Tracker.trackToUmeng(trackData).let { "{\"code\":0}" }
        } catch (ex: Exception) {
            return createErrResultJson(10004, "trackToUmeng IPC request jsonData parse error ," + ex.message)
        }
    }

    /**
     * Actions are raw ints shared with the IPC caller; 3 and 4 must stay in step with the sending
     * side.
     */
    override fun handleAction(action: Int, jsonData: String?): String {
        return when (action) {
            3 -> {
                trackToUmeng(jsonData)
            }

            4 -> {
                trackToFeibao(jsonData)
            }

            else -> throw UnsupportedOperationException("unknown action:$action")
        }
    }

}
