package app.util

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

/**
 * Whether the app may read shared storage (the permission the home page and the wallpaper backup ask for).
 */
object StoragePermissionChecker {

    /** False without a context (e.g. the page's activity is gone). */
    @JvmStatic
    fun hasStoragePermission(context: Context?): Boolean {
        if (context == null) return false
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) ==
            PackageManager.PERMISSION_GRANTED
    }
}
