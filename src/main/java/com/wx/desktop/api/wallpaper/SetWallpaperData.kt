/*
 * Immutable value holding the role, lock-screen flag and source for setWallpaper.
 */
package com.wx.desktop.api.wallpaper

import androidx.annotation.Keep

@Keep
data class SetWallpaperData(
    val roleId: Int,
    val isOpenLock: Boolean,
    val from: Int
)
