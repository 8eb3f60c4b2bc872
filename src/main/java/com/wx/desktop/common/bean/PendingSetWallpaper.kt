package com.wx.desktop.common.bean

/** A wallpaper-set request saved until the app can carry it out. */
data class PendingSetWallpaper(val roleID: Int, val isAuto: Boolean)
