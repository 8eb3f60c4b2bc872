/*
 * Takes the Boolean it logs as isWallpaperRunning: when that is false and CameraPermissionUtils
 * reports no permission, showSdPermissionDialogStatic runs for the bridge; otherwise the bridge
 * notifies checkResetWallpaperPermissionBack with "true".
 */
package com.wx.desktop.bathmos.js

import androidx.fragment.app.FragmentActivity
import logging.Logger3
import util.CameraPermissionUtils

internal class WallpaperPermissionHandler(
    private val activity: FragmentActivity,
    private val bridge: BathMosWebInterface,
) : (Boolean) -> Unit {

    override fun invoke(it: Boolean) {
        Logger3.info("webinterface", "isWallpaperRunning=$it")
        if (!CameraPermissionUtils.isPermissionGranted(activity) && !it) {
            showSdPermissionDialogStatic(bridge)
        } else {
            bridge.jsApi.notifyCallback("checkResetWallpaperPermissionBack", "true")
        }
    }
}
