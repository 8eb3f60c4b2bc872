package app.util

import android.app.KeyguardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Build
import android.provider.Settings
import java.io.IOException

/** Device and package facts: network state, app version, keyguard, settings page. */
object NetworkUtil {

    @JvmStatic
    fun isNetworkAvailable(context: Context): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return false
        val caps = cm.getNetworkCapabilities(cm.activeNetwork ?: return false) ?: return false
        return caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    }

    @JvmStatic
    fun isWifiConnected(context: Context): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return false
        val caps = cm.getNetworkCapabilities(cm.activeNetwork ?: return false) ?: return false
        return caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
    }

    /** Whether [t] (or its cause) is a failure of the network rather than of the app. */
    @JvmStatic
    fun isNetworkException(t: Throwable?): Boolean {
        var e = t
        while (e != null) {
            if (e is IOException) return true
            e = e.cause
        }
        return false
    }

    /** This app's version code. */
    @JvmStatic
    fun getVersionCode(context: Context): Int = getVersionCodeOf(context, context.packageName)

    /** The version code of the installed package [pkg], or -1 when it is not installed. */
    @JvmStatic
    fun getVersionCodeOf(context: Context, pkg: String): Int = try {
        val info = context.packageManager.getPackageInfo(pkg, 0)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) info.longVersionCode.toInt() else @Suppress("DEPRECATION") info.versionCode
    } catch (e: PackageManager.NameNotFoundException) {
        -1
    }

    @JvmStatic
    fun getAppVersionName(context: Context): String = try {
        context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
    } catch (e: PackageManager.NameNotFoundException) {
        ""
    }

    @JvmStatic
    fun isKeyguardLocked(context: Context): Boolean {
        val km = context.getSystemService(Context.KEYGUARD_SERVICE) as? KeyguardManager ?: return false
        return km.isKeyguardLocked
    }

    /** The MIUI version name of the ROM ("" on other ROMs). */
    @JvmStatic
    fun getMiuiVersion(): String = SystemPropertyUtil.getSystemProperty("ro.miui.ui.version.name", "")

    /** The total memory of the phone in GB, rounded up. */
    @JvmStatic
    fun getPhoneMemory(context: Context): Int {
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as android.app.ActivityManager
        val info = android.app.ActivityManager.MemoryInfo()
        am.getMemoryInfo(info)
        return Math.ceil(info.totalMem / (1024.0 * 1024 * 1024)).toInt()
    }

    /** The system settings page of this app. */
    @JvmStatic
    fun getSettingsIntent(context: Context): Intent =
        Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.packageName, null))
}
