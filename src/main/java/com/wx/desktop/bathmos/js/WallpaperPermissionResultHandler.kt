/*
 * Handles the return from a wallpaper permission screen by setting the role's wallpaper through
 * the wallpaper API. It uses the app context and the stored isOpenLock and from values. The
 * activity result itself is never inspected.
 */
package com.wx.desktop.bathmos.js

import androidx.activity.result.ActivityResult
import com.wx.desktop.core.util.ContextUtil
import logging.Logger

class WallpaperPermissionResultHandler(
    private val webInterface: BathMosWebInterface,
    private val roleID: Int,
    private val isOpenLock: Boolean,
    private val from: Int,
) : (ActivityResult) -> Unit {
    override fun invoke(result: ActivityResult) {
        Logger.d("webinterface", "checkOpenOrCloseWallpaper: ")
        webInterface.getWallpaperApi().setWallpaper(
            ContextUtil.getContext(), roleID, isOpenLock, from
        )
    }
}
