/*
 * Reports the storage-read permission outcome to the page and keeps the denial timestamp
 * preference in step with it.
 */
package com.wx.desktop.bathmos.ui.webview

import app.datastore.PreferenceUtil

internal class SdReadPermissionCallback(
    private val webInterface: BathMosWebInterface
) : (Boolean) -> Unit {
    override fun invoke(allGranted: Boolean) {
        // The JavaScript side receives the string "true" or "false".
        webInterface.jsApi.callJS("checkResetWallpaperPermissionBack", allGranted.toString())
        // Remember when the permission was denied; clear the mark once granted
        if (allGranted) {
            PreferenceUtil.remove("Permission_READ_EXTERNAL_STORAGE_ts")
        } else {
            // The stored value is epoch milliseconds from the system clock.
            PreferenceUtil.putLong("Permission_READ_EXTERNAL_STORAGE_ts", System.currentTimeMillis())
        }
    }
}
