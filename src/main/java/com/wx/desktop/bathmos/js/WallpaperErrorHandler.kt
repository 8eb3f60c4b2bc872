/*
 * Logs any Throwable passed to it under the checkResetWallpaperPermission label.
 */
package com.wx.desktop.bathmos.js

import logging.Logger3

internal object WallpaperErrorHandler : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        Logger3.error("webinterface", "checkResetWallpaperPermission: ", it)
    }
}
