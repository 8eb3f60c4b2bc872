/*
 * Declares push registration, registration-id and platform lookups, and enable or disable switches
 * that suspend and report success as a Boolean.
 */
package push

import android.content.Context
import com.wx.desktop.core.util.ContextUtil

/**
 * The push module (route "/domestic/push", implemented by com.misadex.push.PushApi).
 */
interface PushService {
    fun getPushReceiver(): PushReceiver?
    fun register(context: Context)
    fun getRegisterId(context: Context): String?
    fun getPlatformName(): String?
    suspend fun enablePush(context: Context): Boolean
    suspend fun disablePush(context: Context): Boolean

    companion object {
        /**
         * Looks up "/domestic/push" through the app's finder; the cast throws if another type is
         * registered there.
         */
        @JvmStatic
        fun get(): PushService =
            ContextUtil.getApp().getFinder().getProvider("/domestic/push") as PushService
    }
}
