/*
 * Declares the environment settings contract (hosts, URLs, channel), resolved through the app's
 * provider finder under EnvKeys.ENV.
 */
package app.config2

import common.ModuleApi
import com.wx.desktop.core.util.ContextUtil

interface EnvConfig : ModuleApi {
    val isDebugEnv: Boolean
    val envIndex: String
    val host: String
    val apiBaseUrl: String
    val h5Url: String
    val cdnUrl: String
    val webSocketUrl: String
    val logUrl: String
    val channel: String

    companion object {
        @JvmStatic
        fun get(): EnvConfig =
            ContextUtil.getApp().getFinder().getProvider(EnvKeys.ENV) as EnvConfig
    }
}

object EnvConfigDefaults {
    /**
     * Ignores its argument and always returns true.
     */
    @JvmStatic
    fun allowAll(config: EnvConfig): Boolean = true
}
