/*
 * Receives data messages from the heytap push channel and sends each one down one of two paths:
 * log salvage or pendant restore. processMessage drops messages with a null context, a null
 * message or empty content. It then offers the content to the log provider first. Only when that
 * provider does not report the message as handled does handlePendantRestore parse it and start the
 * pendant for the "pendant_restore" type.
 */
package com.wx.diff.push

import android.content.Context
import android.text.TextUtils
import com.heytap.msp.push.mode.DataMessage
import com.heytap.msp.push.service.DataMessageCallbackService
import com.wx.desktop.api.log.IOppoLogProvider
import com.wx.desktop.api.pendant.IPendantApiProvider
import com.wx.desktop.api.pendant.StartPendantOption
import rd.PushMessage
import logging.Logger3

/**
 * oppo推送通道接收消息
 *
 */
class OppoPushRecvService : DataMessageCallbackService() {

    companion object {
        private const val TAG = "OppoPushRecvService"
    }

    override fun processMessage(context: Context?, message: DataMessage?) {
        if (context == null) {
            Logger3.w(TAG, "context is null")
            return
        }
        if (message == null) {
            Logger3.w(TAG, "dataMessage is null")
            return
        }
        if (TextUtils.isEmpty(message.content)) {
            Logger3.w(TAG, "dataMessage content is null")
            return
        }
        Logger3.i(TAG, "processMessage")

        //处理log上传
        if (IOppoLogProvider.instance?.handleSalvageLog(message.content) == true) {
            Logger3.i(TAG, "logSalvage log uploading")
        } else {
            Logger3.i(TAG, "other msg")
            //处理挂件挽回消息
            handlePendantRestore(context, message.content)
        }
    }

    //oppo推送的挂件挽回消息，恢复挂件
    private fun handlePendantRestore(context: Context, content: String) {
        val message = PushMessage.parse(content)
        // Content that PushMessage.parse turns into null is ignored, and so is any parsed type
        // other than "pendant_restore".
        message ?: return
        if (message.type() == "pendant_restore") {
            IPendantApiProvider.FACTORY.resolve().startPendant(
                context, "OppoPushRecvService",
                StartPendantOption(true, false).startMine()
            )
        }
    }
}
