package appconfig

import android.content.Context
import com.wx.desktop.core.util.ContextUtil

/**
 * App config data that the home page hands to the pay module to keep (IPC actor 2, action 16).
 */
interface AppConfig {

    fun saveAppConfig(context: Context, json: String?)

    object Locator {
        /** The pay module when it keeps app config data, else null (no module holds it). */
        fun get(): AppConfig? = ContextUtil.getInitializer().getFinder().getProvider("/domestic/pay") as? AppConfig
    }

    companion object {
        @JvmField
        val locator = Locator
    }
}
