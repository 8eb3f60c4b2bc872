/*
 * Builds month card role parameters. Only accountID and roleID are stored, while appVersion comes
 * from DesktopState.mode at each toHashMap call.
 */
package com.wx.desktop.core.httpapi.request

import desktop.state.DesktopState

data class UserMonthCardRoleReq(
    val accountID: Long,
    val roleID: Int
) {

    fun toHashMap(): HashMap<String, String> {
        val map = HashMap<String, String>()
        map["accountID"] = accountID.toString()
        map["appVersion"] = DesktopState.mode.toString()
        map["roleID"] = roleID.toString()
        return map
    }
}
