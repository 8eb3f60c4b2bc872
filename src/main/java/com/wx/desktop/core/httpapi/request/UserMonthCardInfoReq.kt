/*
 * Builds month card info parameters. appVersion is not stored on the request; it is read from
 * DesktopState.mode each time toHashMap runs.
 */
package com.wx.desktop.core.httpapi.request

import desktop.state.DesktopState

data class UserMonthCardInfoReq(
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
