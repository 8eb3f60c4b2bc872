/*
 * Describes a role change for an account and turns it into string parameters plus the current
 * DesktopState mode.
 */
package com.wx.desktop.core.httpapi.request

import com.wx.desktop.core.app.data.model.GsonModel
import desktop.state.DesktopState
import java.util.HashMap

data class ChangeRoleReq(
    val accountID: Long,
    val roleID: Int,
    val changeType: Int = 1
) : GsonModel() {

    fun toHashMap(): HashMap<String, String> {
        return hashMapOf<String, String>().apply {
            // Read when the map is built, not when the request is created.
            this["appVersion"] = DesktopState.mode.toString()
            this["accountID"] = accountID.toString()
            this["roleID"] = roleID.toString()
            this["changeType"] = changeType.toString()
        }
    }
}
