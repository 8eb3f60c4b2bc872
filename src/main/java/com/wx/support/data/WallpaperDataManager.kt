package com.wx.support.data

import app.AppContext
import logging.Logger

/**
 * Data other processes send the main process for the wallpaper (AppContext.getWallpaperManager(),
 * app actor action 12): the role names (RoleName JSON) the wallpaper shows are stored in the role-name
 * repository that the wallpaper reads.
 */
class WallpaperDataManager(private val app: AppContext) {
    fun handleWallpaperData(json: String?) {
        Logger.log.d("WallpaperDataManager", "handleWallpaperData: $json")
        if (json.isNullOrEmpty()) return
        app.createRoleNameRepo().saveOrUpdate(json)
    }
}
