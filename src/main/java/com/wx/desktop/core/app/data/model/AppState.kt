/*
 * Holds integer feature switches, each starting OFF, plus the current role and locally known role
 * set. ON, OFF and UNDEFINED are switch states, while AVAILABLE and NOT_AVAILABLE mark whether
 * call show exists.
 */
package com.wx.desktop.core.app.data.model

import com.google.gson.annotations.SerializedName

open class AppState {
    companion object {
        const val ON = 1
        const val OFF = -1
        const val UNDEFINED = 0
        const val AVAILABLE = 1
        const val NOT_AVAILABLE = -1
    }

    var appVersion: Int = 0
    var ctaStatus: Int = OFF
    var desktopWallpaper: Int = OFF
    var lockWallpaperStatus: Int = OFF
    var pendantStatus: Int = OFF
    var callShowStatus: Int = OFF
    var roleState: Int = OFF
    var curRoleId: Int? = null
    var curRoleVersion: Int? = null
    /**
     * RoleInfo equality uses roleId alone, so this set keeps at most one entry per role id
     * whatever its version.
     */
    var localSourceSet: Set<RoleInfo>? = null

    /**
     * Gson reads and writes this field under the JSON key enableCallShow.
     */
    @SerializedName("enableCallShow")
    var callShowFeatureAvailable = AVAILABLE

    override fun toString(): String {
        return "AppState(appVersion=$appVersion, ctaStatus=$ctaStatus, wallpaperStatus=$desktopWallpaper, lockscreenStatus=$lockWallpaperStatus, pendantStatus=$pendantStatus, callShowStatus=$callShowStatus, curRoleId=$curRoleId, curRoleVersion=$curRoleVersion, localSourceSet=$localSourceSet)"
    }
}
