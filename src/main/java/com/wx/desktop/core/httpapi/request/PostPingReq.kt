/*
 * Carries a ping report and turns it into string request parameters, renaming some keys on the
 * way.
 */
package com.wx.desktop.core.httpapi.request

data class PostPingReq(
    val accountID: Long,
    val roleID: Long,
    val oppID: String,
    val machineID: String,
    val versionCode: Int,
    val logType: Int,
    val guaNoDisturb:Int,
    val packageName: String,
    val pingType:String,
    var isRetry:Boolean,
    val isLimit:Boolean,
    val doAction:Boolean
) {
    /**
     * Two keys differ from their property names: oppID is sent as oppoID and versionCode as
     * appVersion. Booleans become "true" or "false". isRetry is mutable, so its value is read when
     * this method runs.
     */
    fun toHashMap(): HashMap<String, String> {
        val map = HashMap<String, String>()
        map["accountID"] = accountID.toString()
        map["oppoID"] = oppID
        map["roleID"] = roleID.toString()
        map["machineID"] = machineID
        map["appVersion"] = versionCode.toString()
        map["logType"] = logType.toString()
        map["guaNoDisturb"] = guaNoDisturb.toString()
        map["packageName"] = packageName
        map["pingType"] = pingType
        map["isRetry"] = isRetry.toString()
        map["isLimit"] = isLimit.toString()
        map["doAction"] = doAction.toString()
        return map
    }
}
