/*
 * Turns each HMS data message into a PushMessage tagged as Huawei and hands it to the app-wide
 * push receiver. New tokens are only logged. Registration gets its token separately, through
 * HWPushProvider.getRegisterId.
 */
package com.misadex.push.logic.huaweipush

import logging.Logger3
import push.PushService
import androidx.annotation.Keep
import com.huawei.hms.push.HmsMessageService
import com.huawei.hms.push.RemoteMessage
import com.wx.desktop.api.push.bean.PushMessage
import com.wx.desktop.api.push.bean.PushPlatformType

/**
 * 华为透传
 */
@Keep
class HWPushMessageService : HmsMessageService() {
    override fun onMessageReceived(message: RemoteMessage) {
        Logger3.i("HWPushMessageService", "HWPushMessageService  message =  $message")
        // Title and description stay empty. The raw data string goes into payload and its parsed
        // map into extra.
        val pushMessage = PushMessage(
            title = "",
            description = "",
            pushPlatform = PushPlatformType.HUAWEI.value,
            payload = message.data,
            extra = message.dataOfMap,
            foreground = true
        )
        // If no push receiver is set, the safe call skips delivery and the message is dropped.
        PushService.get().getPushReceiver()?.onMessageReceived(pushMessage)
    }

    /**
     * The token is not cached or forwarded here, so HWPushProvider.regId is not updated by this
     * callback.
     */
    override fun onNewToken(token: String) {
        Logger3.i("HWPushMessageService", "onNewToken regId = $token")
    }
}
