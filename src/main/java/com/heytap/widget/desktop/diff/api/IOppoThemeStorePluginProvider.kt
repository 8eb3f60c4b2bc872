/*
 * Declares the contract for a theme-store plugin module, covering support and install checks, the
 * current theme, applying a theme and reading theme info, resources and values. Callers get an
 * implementation through the router lookup in the companion object and then call these methods on
 * it.
 */
package com.heytap.widget.desktop.diff.api

import android.content.Context
import router.Router
import s4.CtaStatusHolder
import s4.ThemeResource
import module.ModuleProvider

interface IOppoThemeStorePluginProvider : ModuleProvider {
    fun isSupported(): Boolean

    fun isInstalled(): Boolean

    fun getCurrentTheme(): String?

    fun applyTheme(themeId: Int)

    fun getThemeInfo(context: Context): CtaStatusHolder?

    fun getThemeResource(context: Context): ThemeResource?

    fun getThemeValue(key: String): String?

    fun isThemeLoaded(): Boolean

    /**
     * Defaults to false, so implementations report availability only if they override it.
     */
    fun isAvailable(): Boolean {
        return false
    }

    companion object {
        /**
         * Resolves the implementation registered under the "/diff/api" route.
         */
        fun getProvider(): IOppoThemeStorePluginProvider {
            // The `as` cast throws ClassCastException if the route resolves to another type, or to
            // null.
            return Router.getInstance().build("/diff/api").navigation() as IOppoThemeStorePluginProvider
        }

        /**
         * Lets Java callers use get() as a static method on the interface.
         */
        @JvmStatic
        fun get(): IOppoThemeStorePluginProvider = getProvider()
    }
}
