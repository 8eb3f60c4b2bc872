/*
 * Sends pendant visibility, a role id and role names to another process as asynchronous IPC
 * requests through the app context's client. updateRoleNames also stores the same role-name JSON
 * locally before sending it.
 */
package com.misadex.ipspace.pd.controller

import app.AppContext
import com.google.gson.Gson
import com.wx.desktop.core.app.data.model.RoleName
import logging.Logger

/**
 * Responsible for post data/message to 桌宠.
 *
 */
class ProcessDataSync(private val app: AppContext) {

    fun sendPendantState(show: Boolean) {
        app.getIpcClient().requestAsync(2, 24, show.toString())
    }

    fun sendRoleId(roleId: String) {
        app.getIpcClient().requestAsync(2, 11, roleId)
    }

    /**
     * 更新角色名称
     */
    fun updateRoleNames(skinIndex: Int, roleName: String) {
        val messName = RoleName(skinIndex, roleName)
        Logger.log.d("ProcessDataSync", "updateRoleNames: $messName")
        // The JSON built here is identical to the one sent next, so the stored copy and the sent
        // payload match.
        app.createRoleNameRepo().saveOrUpdate(Gson().toJson(messName))
        app.getIpcClient().requestAsync(2, 12, Gson().toJson(messName))
    }

}
