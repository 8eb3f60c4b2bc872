package app.util

import android.os.Build

/** The phone's maker and ROM. */
object DeviceUtil {
    /** ColorOS phones (OPPO and its sister brands) carry the ROM's version property. */
    @JvmStatic
    fun isColorOs(): Boolean =
        SystemPropertyUtil.getSystemProperty("ro.build.version.oplusrom", "").isNotEmpty() ||
            SystemPropertyUtil.getSystemProperty("ro.build.version.opporom", "").isNotEmpty() ||
            Build.BRAND.equals("oppo", ignoreCase = true)

    @JvmStatic
    fun isVivo(): Boolean =
        Build.BRAND.equals("vivo", ignoreCase = true) || Build.MANUFACTURER.equals("vivo", ignoreCase = true)
}
