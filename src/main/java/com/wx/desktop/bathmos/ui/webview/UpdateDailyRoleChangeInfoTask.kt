package com.wx.desktop.bathmos.ui.webview

import com.wx.desktop.core.util.ContextUtil

/**
 * Body of the coroutine launched by BathMosWebInterface.updateDailyRoleChangeInfo.
 */
internal inline fun updateDailyRoleChangeInfoTask(info: String) {
    // No dispatcher switch here, so this runs on the caller's thread.
    ContextUtil.getApp().getRoleChangeMgr().updateDailyRoleChangeInfo(info)
}
