/*
 * Sends events to the Umeng analytics SDK through MobclickAgent. init must run first. Until it
 * does, the shared enabled flag stays false, and realTrack logs each event and drops it without
 * queueing. preInit only pre-initializes the SDK and leaves the flag false. An event's name is its
 * tag and eventId joined by a hyphen. Map values that are neither strings nor numbers are sent as
 * strings.
 */
package com.wx.desktop.common.track

import android.content.Context
import android.text.TextUtils
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure
import com.wx.desktop.common.track.bean.TrackData
import com.wx.desktop.common.util.SpUtils
import com.wx.desktop.core.ipc.api.TrackApiActor
import com.wx.desktop.core.util.ContextUtil
import logging.Logger3
import java.util.LinkedHashMap

/**
 * Umeng tracker.
 */
class UmengTracker : BaseTracker() {

    override fun shouldTrack(trackData: TrackData): Boolean {
        // Only one of eventId or tag is needed. For example, tag "home" with an empty eventId
        // passes and is sent as "home-".
        if (TextUtils.isEmpty(trackData.eventId) && TextUtils.isEmpty(trackData.tag)) {
            Logger3.e(className, "no 'event_id' or 'log_tag' in track json data: $trackData")
            return false
        }
        return true
    }

    override suspend fun realTrack(data: TrackData) {
        if (!enabled) {
            // When SpUtils.isCheckPlocy returns true, the drop is logged as an error, otherwise as
            // info. Either way the event is lost.
            if (SpUtils.isCheckPlocy()) {
                Logger3.e(className, "Umeng SDK is not initialized")
            } else {
                Logger3.i(className, "Umeng SDK is not initialized yet. 忽略事件:eventId=${data.eventId}, data=${data.data}, 等待用户同意协议。")
            }
            return
        }
        val map = LinkedHashMap<String, Any>()
        // toMap takes a snapshot. A Boolean such as loginStatus true is sent as "true".
        data.data.toMap().forEach{
            if (it.value  is String || it.value is Number) {
                map[it.key] = it.value
            } else {
                map[it.key] = it.value.toString()
            }
        }
        MobclickAgent.onEventObject(context, "${data.tag}-${data.eventId}",map)

        Logger3.d(className, "logTrack event posted: tag=${data.tag}, eventId=${data.eventId}, data=${map}")
    }

    override fun getChannelType(): Int {
        return TrackApiActor.ACTION_EVENT_UMENG
    }

    companion object {

        /**
         * Shared by all instances and set only in init.
         */
        private var enabled: Boolean = false

        /**
         * Read again on each access, from the initializer's channel as text.
         */
        private val channel: String
            get() = ContextUtil.getInitializer().getChannel().toString()


        fun init(context: Context) {
            // The policy grant is submitted as true before UMConfigure.init is called.
            UMConfigure.submitPolicyGrantResult(context, true)
            UMConfigure.init(context, "YOUR_UMENG_APP_KEY", channel, UMConfigure.DEVICE_TYPE_PHONE, null)
            // Turns off Umeng's capture of uncaught exceptions.
            MobclickAgent.setCatchUncaughtExceptions(false)
            enabled = true
            Logger3.d("UmengTracker", "UmengTrack initAfterCta")
        }

        /**
         * do pre-initialization.
         */
        fun preInit(context: Context) {
            UMConfigure.preInit(context, "YOUR_UMENG_APP_KEY", channel)
            Logger3.d("UmengTracker", "UmengTrack preInit")
        }
    }
}
