package com.wx.support.data

import com.wx.desktop.common.util.SpUtils
import logging.Logger
import pendant.IPendantApi

/**
 * What the main process knows of the pendant (AppContext.getPendantManager(), fed by the app actor's
 * IPC actions): the role it shows, whether it is on screen (it shows only on the desktop), and the
 * home/wallpaper changes it is told of.
 */
class PendantStateManager {
    @Volatile
    private var currentRoleId = 0

    @Volatile
    private var shown = false

    fun getCurrentRoleId(): Int = currentRoleId

    fun setCurrentRoleId(roleId: Int) {
        currentRoleId = roleId
    }

    fun onPendantShown() {
        shown = true
    }

    fun onPendantHidden() {
        shown = false
    }

    /** The pendant shows only while the desktop is in front, so a shown pendant means the user is on the desktop. */
    fun isOnDesktop(): Boolean = shown

    /** The pendant asked to be refreshed: the request is passed to the running pendant. */
    fun refreshPendant() {
        val pendant = IPendantApi.getApi()
        Logger.log.i(TAG, "refreshPendant running=${pendant.isRunning()}")
        if (pendant.isRunning()) pendant.getPendantInfo().onEvent("refreshPendant")
    }

    /** The account logged out: the pendant is stopped with it, so no role shows. */
    fun onLogout() {
        currentRoleId = 0
        shown = false
    }

    fun onWallpaperVisible() {
        val pendant = IPendantApi.getApi()
        if (pendant.isRunning()) pendant.getPendantInfo().onVisibleChanged(true)
    }

    /** The home screen left: a running pendant that is hidden shows again on the desktop, unless do-not-disturb hides it. */
    fun onBathmosNotVisible() {
        val pendant = IPendantApi.getApi()
        if (pendant.isRunning() && !shown && SpUtils.isNoDisturbState()) pendant.setVisible(true)
    }

    private companion object {
        const val TAG = "PendantStateManager"
    }
}
