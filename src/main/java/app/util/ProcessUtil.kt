package app.util

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Process
import java.io.File

/**
 * Process names of this app. The main process has the package name, the others the package name plus ":pendant"
 * or ":wallpaper"; getProcessName hands back the short tags "main", "pendant", "wallpaper".
 */
object ProcessUtil {
    const val MAIN = "main"

    /** The full name of the running process, e.g. "com.misadex.ipspace:pendant". */
    @JvmStatic
    fun getFullProcessName(context: Context? = null): String {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Application.getProcessName()?.takeIf { it.isNotEmpty() }?.let { return it }
        }
        val am = context?.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
        am?.runningAppProcesses?.firstOrNull { it.pid == Process.myPid() }?.let { return it.processName }
        return try {
            File("/proc/self/cmdline").readText().trim { it <= ' ' }
        } catch (e: Exception) {
            ""
        }
    }

    /** The short tag of a full process name: no ':' suffix is "main", else the text after ':'. */
    @JvmStatic
    fun tagOf(fullName: String): String {
        val i = fullName.lastIndexOf(':')
        return if (i < 0) MAIN else fullName.substring(i + 1)
    }

    @JvmStatic
    fun getProcessName(context: Context): String = tagOf(getFullProcessName(context))

    @JvmStatic
    fun getProcessTag(context: Context): String = getProcessName(context)

    @JvmStatic
    fun isMainProcess(): Boolean = tagOf(getFullProcessName()) == MAIN

    /** Whether this process's full name ends with [suffix] (e.g. ":wallpaper"). */
    @JvmStatic
    fun isCurrentProcess(context: Context, suffix: String): Boolean = getFullProcessName(context).endsWith(suffix)

    /**
     * Whether the pendant process runs. The running-process list is read only after the user agreed to the
     * privacy terms ([ctaAgreed]); before that the answer is false.
     */
    @JvmStatic
    fun isPendantRunning(context: Context, ctaAgreed: Boolean): Boolean {
        if (!ctaAgreed) return false
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager ?: return false
        val name = context.packageName + ":pendant"
        return am.runningAppProcesses?.any { it.processName == name } == true
    }

    @Suppress("DEPRECATION")
    @JvmStatic
    fun isServiceRunning(context: Context, className: String): Boolean {
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager ?: return false
        return am.getRunningServices(Int.MAX_VALUE)?.any { it.service.className == className } == true
    }
}
