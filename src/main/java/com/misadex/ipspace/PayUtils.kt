/*
 * isInstalled asks PackageManager for the channel's package and treats NameNotFoundException as
 * not installed. finishActivity finishes a referenced activity only while it is still alive, then
 * clears the reference so repeated calls do nothing.
 */
package com.misadex.ipspace

import android.app.Activity
import android.content.pm.PackageManager
import com.wx.desktop.core.util.ContextUtil
import java.lang.ref.WeakReference

fun PayChannel.isInstalled(): Boolean {
    return try {
        val packageManager =
            ContextUtil.getContext().packageManager
        packageManager.getPackageInfo(
            packageName,
            0
        )
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }
}

fun finishActivity(activityRef: WeakReference<out Activity>?) {
    if (activityRef == null || activityRef.get() == null) return
    val activity = activityRef.get()
    activity?.finish()
    activityRef.clear()
}
