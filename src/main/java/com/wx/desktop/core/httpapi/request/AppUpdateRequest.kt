/*
 * Holds the parameters of an app update query and flattens them into a string-to-string map, one
 * entry per property, keyed by the property's own name.
 */
package com.wx.desktop.core.httpapi.request

import java.util.HashMap

data class AppUpdateRequest(
    val accountID: Long,
    val channelID: Int,
    val version: Int,
    val phoneType: String,
    val android: String,
) {
    fun hashMap(): HashMap<String, String> {
        return hashMapOf(
            "accountID" to accountID.toString(),
            "channelID" to channelID.toString(),
            "version" to version.toString(),
            "phoneType" to phoneType.toString(),
            "android" to android.toString()
        )
    }

}
