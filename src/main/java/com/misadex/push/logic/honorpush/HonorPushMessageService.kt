/*
 * Receives Honor push callbacks. New tokens are only logged. Each data message is wrapped as a
 * pass-through PushMessage tagged with the Honor platform value and forwarded to the app-wide push
 * receiver.
 */
package com.misadex.push.logic.honorpush

import androidx.annotation.Keep
import push.PushService
import com.hihonor.push.sdk.HonorMessageService
import com.wx.desktop.api.push.bean.PushMessage
import com.wx.desktop.api.push.bean.PushPlatformType
import logging.Logger3
import com.hihonor.push.sdk.HonorPushDataMsg

/**
 * 荣耀 HonorPush 消息转发实现类
 */
@Keep
class HonorPushMessageService: HonorMessageService() {
    override fun onNewToken(token: String) {
        Logger3.i("HonorPushMessageService", "onNewToken regId = $token")
    }

    override fun onMessageReceived(message: HonorPushDataMsg) {
        Logger3.i("HonorPushMessageService", "onMessageReceived message = $message")
        val pushMessage = PushMessage(
            payload = message.data,
            pushPlatform = PushPlatformType.HONOR.value,
            passThrough = true
        )
        // When no receiver is set, the message is dropped.
        PushService.get().getPushReceiver()?.onMessageReceived(pushMessage)
    }
}
