/*
 * Receives vivo pass-through messages, wraps each one in a PushMessage tagged with the VIVO
 * platform value, and hands it to whatever push receiver PushService currently holds; the
 * registration-ID callback only logs.
 */
package com.misadex.push.logic.vivopush

import android.content.Context
import androidx.annotation.Keep
import com.vivo.push.model.UnvarnishedMessage
import com.vivo.push.sdk.OpenClientPushMessageReceiver
import com.wx.desktop.api.push.bean.PushMessage
import com.wx.desktop.api.push.bean.PushPlatformType
import logging.Logger
import push.PushService

@Keep
class VivoPushMessageReceiver : OpenClientPushMessageReceiver() {

    override fun onTransmissionMessage(context: Context, message: UnvarnishedMessage) {
        Logger.i(
            "VivoPushMessageReceiver",
            "onTransmissionMessage: unvarnishedMessage = $message"
        )
        // payload is filled from message.message, msgId from message.msgId and extra from
        // message.params.
        val pushMessage = PushMessage(
            pushPlatform = PushPlatformType.VIVO.value,
            payload = message.message,
            msgId = message.msgId.toString(),
            extra = message.params,
        )
        // When no receiver is registered, the message is logged above and then dropped.
        val pushCallback = PushService.get().getPushReceiver()
        pushCallback?.onMessageReceived(pushMessage)
    }

    /**
     * The ID is only logged here; VivoPushProvider gets its regId through its own query instead.
     */
    override fun onReceiveRegId(context: Context, regId: String) {
        Logger.i(
            "VivoPushMessageReceiver",
            "onReceiveRegId regId = $regId"
        )
    }
}
