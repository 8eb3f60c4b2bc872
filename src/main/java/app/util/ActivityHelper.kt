package app.util

import android.app.Activity
import android.content.pm.ActivityInfo
import android.os.Build
import java.util.Collections
import java.util.WeakHashMap

/**
 * Readies an activity before its super.onCreate: Android 8.0 refuses a fixed orientation for a
 * translucent or floating window, so such an activity drops its orientation request first.
 */
object ActivityHelper {
    private val translucentOrFloating: MutableSet<Activity> = Collections.newSetFromMap(WeakHashMap())

    /** Reads from the activity's theme whether its window is translucent or floating. */
    @JvmStatic
    fun prepare(activity: Activity) {
        val a = activity.obtainStyledAttributes(intArrayOf(android.R.attr.windowIsTranslucent, android.R.attr.windowIsFloating))
        val translucent = a.getBoolean(0, false) || a.getBoolean(1, false)
        a.recycle()
        if (translucent) translucentOrFloating.add(activity) else translucentOrFloating.remove(activity)
    }

    @JvmStatic
    fun isReady(activity: Activity): Boolean =
        Build.VERSION.SDK_INT != Build.VERSION_CODES.O || activity !in translucentOrFloating

    @JvmStatic
    fun ensureReady(activity: Activity) {
        activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        translucentOrFloating.remove(activity)
    }
}
