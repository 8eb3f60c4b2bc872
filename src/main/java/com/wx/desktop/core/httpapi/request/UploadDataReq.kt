/*
 * Packs an upload request into string parameters. accountID is sent under the key userID, not
 * accountID, and param passes through as is.
 */
package com.wx.desktop.core.httpapi.request

data class UploadDataReq(
    val accountID:Long,
    val roleID:Int,
    val dataType:Int,
    val param:String,
    ) {
    fun toHashMap(): HashMap<String, String> {
        val map = HashMap<String, String>()
        map["userID"] = accountID.toString()
        map["roleID"] = roleID.toString()
        map["dataType"] = dataType.toString()
        map["param"] = param
        return map
    }
}
