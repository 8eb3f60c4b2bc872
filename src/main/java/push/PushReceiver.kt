package push

import com.wx.desktop.api.push.bean.PushMessage
import pushbean.PushPlatformInfo

/**
 * Receives what the vendor receivers/services and the push clients report.
 */
interface PushReceiver {
    fun onMessageReceived(message: PushMessage)
    fun onNotificationClicked(message: PushMessage)
    fun onNotificationArrived(message: PushMessage)
    fun onReceiverError(errorMessage: String?)
    fun onRegisterFail(errorMessage: String?)
    fun onRegisterSucceed(platform: PushPlatformInfo)
}
