/*
 * Defines what a pendant module offers to callers: starting, stopping, showing, events, settings
 * and status queries. The companion gives the way to reach an implementation and a list of
 * launcher package names. getApi looks up a provider at a fixed route on each call, then casts it.
 */
package pendant

import android.content.Context
import com.wx.desktop.core.util.ContextUtil
import common.ModuleApi
import com.wx.desktop.api.pendant.StartPendantOption

interface IPendantApi : ModuleApi {
    companion object {
        private val LAUNCHER_PACKAGES = arrayOf(
            "com.oppo.launcher",
            "com.android.launcher"
        )

        /**
         * The cast throws if the route returns null or an object that does not implement
         * IPendantApi.
         */
        fun getApi(): IPendantApi {
            return ContextUtil.getInitializer().getFinder().getProvider(
                "/pendant/pendant_provider"
            ) as IPendantApi
        }

        /**
         * Returns the same array instance on each call, not a copy.
         */
        fun getLauncherPackages(): Array<String> {
            return LAUNCHER_PACKAGES
        }
    }

    fun checkScriptUpdate()

    fun dispatchEvent(code: Int, extra: String)

    fun getPendantInfo(): PendantInfo
    fun getVersionCode(): Int?

    fun initialize(context: Context)

    fun isRunning(): Boolean
    fun isSupported(): Boolean

    fun saveSetting(text: String, stringValue: String)
    fun sendEvent(eventType: Int, infoJson: String)
    fun setVisible(visible: Boolean)
    fun startPendant(context: Context, bundleName: String, startOption: StartPendantOption)
    fun stopPendant(bundleName: String, stopOption: StopPendantOption)
}
