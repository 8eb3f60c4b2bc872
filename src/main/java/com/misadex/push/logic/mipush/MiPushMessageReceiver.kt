/*
 * Receives MiPush SDK callbacks and translates them into calls on the app-wide push receiver.
 * Notification arrivals, clicks and pass-through messages become PushMessage objects tagged as Mi.
 * The register result becomes onRegisterSucceed or onRegisterFail. Other failed commands become
 * onReceiverError. Successful commands in onCommandResult only update this instance's fields,
 * which nothing else here reads.
 */
package com.misadex.push.logic.mipush

import android.content.Context
import androidx.annotation.Keep
import logging.Logger3
import pushbean.PushPlatformInfo
import push.PushService
import com.wx.desktop.api.push.bean.PushMessage
import com.wx.desktop.api.push.bean.PushPlatformType
import com.xiaomi.mipush.sdk.MiPushCommandMessage
import com.xiaomi.mipush.sdk.MiPushMessage
import com.xiaomi.mipush.sdk.PushMessageReceiver

/**
 * 小米消息接收器
 */
@Keep
class MiPushMessageReceiver : PushMessageReceiver() {
    /**
     * These fields are written only by successful command results in this class. They hold the
     * last argument values seen.
     */
    private var mRegId: String = ""
    private var mAlias: String = ""
    private var mAccount: String = ""
    private var mTopic: String = ""
    private var mStartTime: String = ""
    private var mEndTime: String = ""

    /**
     * 小米推送命令结果
     */
    override fun onCommandResult(context: Context, message: MiPushCommandMessage) {
        Logger3.i("MiPushMessageReceiver", "onCommandResult: MiPushCommandMessage = $message")
        val command = message.command
        val arguments = message.commandArguments
        // Takes the first command argument, or "" when the arguments are null or empty.
        val cmdArg1 = if (arguments != null && arguments.size > 0) {
            arguments[0]
        } else {
            ""
        }

        // Needs at least two arguments. For example, a successful accept-time with two arguments
        // sets mStartTime from the first and mEndTime from the second.
        val cmdArg2 = if ((arguments != null) && (arguments.size > 1)) {
            arguments[1]
        } else {
            ""
        }

        // A resultCode of 0 is handled as success. Any other value takes the else branch and is
        // reported as a receiver error.
        if (message.resultCode == 0L) run {
            // Commands not listed fall to the empty else branch and change nothing.
            when (command) {
                "register" -> mRegId = cmdArg1
                "set-alias", "unset-alias" -> mAlias =
                    cmdArg1

                "set-account", "unset-account" -> mAccount =
                    cmdArg1

                "subscribe-topic", "unsubscibe-topic" -> mTopic =
                    cmdArg1

                "accept-time" -> {
                    mStartTime = cmdArg1
                    mEndTime = cmdArg2
                }

                "unregister" -> mRegId = cmdArg1

                else -> {}
            }
        } else {
            //操作失败
            val code = message.resultCode
            val errorMsg = message.reason
            val msg = "onCommandResult erroe code = $code message = $errorMsg"
            // Command failures go to onReceiverError, whereas a failed registration in
            // onReceiveRegisterResult goes to onRegisterFail.
            PushService.get().getPushReceiver()?.onReceiverError(msg)
        }
    }

    /**
     * 通知消息到达，前台模式
     */
    override fun onNotificationMessageArrived(context: Context, message: MiPushMessage) {
        Logger3.i("MiPushMessageReceiver", "onNotificationMessageArrived: miPushMessage = $message")
        // The SDK title, description, content and extra are copied as they are. foreground is set
        // to true here as well.
        val pushMessage = PushMessage(
            title = message.getTitle(),
            description = message.getDescription(),
            pushPlatform = PushPlatformType.MI.value,
            payload = message.content,
            extra = message.extra,
            foreground = true
        )
        PushService.get().getPushReceiver()?.onNotificationArrived(pushMessage)
    }

    /**
     * 通知消息点击
     */
    override fun onNotificationMessageClicked(context: Context, message: MiPushMessage) {
        Logger3.i("MiPushMessageReceiver", "onNotificationMessageClicked: miPushMessage = $message")
        val pushMessage = PushMessage(
            title = message.getTitle(),
            description = message.getDescription(),
            pushPlatform = PushPlatformType.MI.value,
            payload = message.content,
            extra = message.extra,
            foreground = true
        )
        // A click is the only event reported through onNotificationClicked. Arrivals and
        // pass-through messages both use onNotificationArrived.
        PushService.get().getPushReceiver()?.onNotificationClicked(pushMessage)
    }

    override fun onReceivePassThroughMessage(context: Context, message: MiPushMessage) {
        Logger3.i("MiPushMessageReceiver", "onReceivePassThroughMessage: miPushMessage = $message")
        val pushMessage = PushMessage(
            title = message.getTitle(),
            description = message.getDescription(),
            pushPlatform = PushPlatformType.MI.value,
            payload = message.content,
            extra = message.extra,
            foreground = true
        )
        // Pass-through messages use the same receiver callback as notification arrivals, so the
        // receiver gets the same kind of PushMessage for both.
        PushService.get().getPushReceiver()?.onNotificationArrived(pushMessage)
    }

    /**
     * 小米推送注册
     */
    override fun onReceiveRegisterResult(context: Context, message: MiPushCommandMessage) {
        Logger3.i("MiPushMessageReceiver", "onReceiveRegisterResult: MiPushCommandMessage = $message")
        val command = message.command
        val arguments = message.commandArguments
        // Nullable because the first argument itself may be null. It stays "" when no arguments
        // exist.
        var cmdArg1: String? = ""
        if (arguments != null && arguments.size > 0) {
            cmdArg1 = arguments[0]
        }
        // Success requires both the register command and a resultCode of 0. Anything else,
        // including another command with code 0, is reported as a registration failure.
        if ("register" == command && message.resultCode == 0L) {
            val pushReceiver = PushService.get().getPushReceiver()
            // Even with a success code, a null or empty registration id is treated as a failure
            // and nothing is stored.
            if (cmdArg1.isNullOrEmpty()) {
                pushReceiver?.onRegisterFail("onReceiveRegisterResult RegId is empty")
                return
            }
            mRegId = cmdArg1
            pushReceiver?.onRegisterSucceed(PushPlatformInfo(PushPlatformType.MI.value, cmdArg1))
        } else {
            //操作失败
            val code = message.resultCode
            val errorMsg = message.reason
            val msg = "onReceiveRegisterResult erroe code = $code message = $errorMsg"
            PushService.get().getPushReceiver()?.onRegisterFail(msg)
        }
    }
}
