/*
 * Turns phone data into string parameters. version_Key is sent as appVersion, and the string
 * fields accountID and datas pass through unchanged.
 */
package com.wx.desktop.core.httpapi.request

data class UploadPhoneDataReq(
    val accountID:String,
    val version_Key: Int,
    val datas:String) {

    fun toHashMap(): HashMap<String, String> {
        val map = HashMap<String, String>()
        map["accountID"] = accountID
        map["appVersion"] = version_Key.toString()
        map["datas"] = datas
        return map
    }
}
