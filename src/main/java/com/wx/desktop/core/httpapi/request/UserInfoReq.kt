/*
 * Converts user info lookup fields into string parameters. channelId is sent under the key
 * channelID, and isTest is sent as "true" or "false".
 */
package com.wx.desktop.core.httpapi.request

class UserInfoReq(
    val accountID:String,
    val channelId:Int,
    val loginParam:String,
    val isTest:Boolean
){
    fun toHashMap(): HashMap<String, String> {
        val map = HashMap<String, String>()
        map["accountID"] = accountID
        map["channelID"] =( channelId.toString())
        map["loginParam"] = loginParam
        map["isTest"] = isTest.toString()
        return map
    }
}
