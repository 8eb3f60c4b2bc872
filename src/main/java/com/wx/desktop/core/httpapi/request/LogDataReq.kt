/*
 * Holds a log upload request and flattens it into string form parameters. The numeric fields are
 * converted with toString, and dataStr passes through unchanged.
 */
package com.wx.desktop.core.httpapi.request

data class LogDataReq(val accountID:Long,
                      val appVersion:Int,
                      val dataType:Int,
                      val dataStr:String) {
    class TransformVideoData{
        var roleID = 0
        var videoNameList: List<String>? = null
    }
    /**
     * Builds a fresh map on every call, so callers may change the result without touching the
     * request.
     */
    fun toHashMap(): HashMap<String, String> {
        val map = HashMap<String, String>()
        map["accountID"] = accountID.toString()
        map["appVersion"] = appVersion.toString()
        map["dataType"] = dataType.toString()
        map["dataStr"] = dataStr
        return map
    }
}
