// Stand-in for the theme-store plugin (the "/diff/api" module): no theme store on this device, so it
// reports unsupported and hands out no theme info or resource.
package com.heytap.widget.desktop.diff.impl

import android.content.Context
import com.heytap.widget.desktop.diff.api.IOppoThemeStorePluginProvider
import s4.CtaStatusHolder
import s4.ThemeResource

class ThemeStorePlugin : IOppoThemeStorePluginProvider {
    override fun init(context: Context) {}
    override fun isSupported(): Boolean = false
    override fun isInstalled(): Boolean = false
    override fun getCurrentTheme(): String? = null
    override fun applyTheme(themeId: Int) {}
    override fun getThemeInfo(context: Context): CtaStatusHolder? = null
    override fun getThemeResource(context: Context): ThemeResource? = null
    override fun getThemeValue(key: String): String? = null
    override fun isThemeLoaded(): Boolean = false
}
