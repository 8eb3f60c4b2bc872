/*
 * Clears the resources of each comma-separated role id, then signals H5 through a weakly held
 * bridge.
 */
package com.wx.desktop.bathmos.ui.webview

import com.wx.desktop.bathmos.logic.observer.JsBridge
import com.wx.desktop.common.resupdate.RoleResManager
import java.lang.ref.WeakReference

/**
 * 清除原角色表列表资源, cbFinish 清除后发送通知
 */
internal suspend fun clearRoleResTask(roleIDs: String, jsApiRef: WeakReference<JsBridge>, cbFinish: String) {
    // toInt throws on a non-numeric part, so later ids and the callback are skipped.
    roleIDs.split(",").forEach { idStr ->
        RoleResManager.clearRoleRes(idStr.toInt())
    }
    jsApiRef.get()?.callJS(cbFinish, "")
}
