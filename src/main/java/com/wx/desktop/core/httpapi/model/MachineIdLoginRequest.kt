/*
 * Machine-ID login request whose fields go out as strings under different keys.
 */
package com.wx.desktop.core.httpapi.model

data class MachineIdLoginRequest(
        val appVersion: Int,
        val roleID: Int,
        val channelID: Int,
) {
    fun hashMap(): HashMap<String, String> {
        val ret = HashMap<String, String>()
        ret["channelID"] = channelID.toString()
        // appVersion is sent as clientVersionID, and roleID as preRoleID.
        ret["clientVersionID"] = appVersion.toString()
        ret["preRoleID"] = roleID.toString()
        return ret
    }
}
