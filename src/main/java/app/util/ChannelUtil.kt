package app.util

import android.content.Context
import android.content.pm.PackageManager

object ChannelUtil {
    /** The distribution channel written into the app's manifest as meta-data "CHANNEL", or null when it has none. */
    @JvmStatic
    fun getChannel(context: Context): String? = try {
        val info = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
        info.metaData?.get("CHANNEL")?.toString()
    } catch (e: PackageManager.NameNotFoundException) {
        null
    }
}
