/*
 * Holds hotfix patch query fields and converts them into a new string map on each call.
 */
package com.wx.desktop.core.httpapi.request

import java.util.HashMap

data class HotfixPatchUpdateRequest(
    val accountID: String,
    val appVersionCode: Int,
    val scriptVersion: Long,
    val type: Int
) {

    fun hashmap(): HashMap<String, String> {
        val hashMap = HashMap<String, String>()
        hashMap["accountID"] = accountID.toString()
        // Two keys differ from property names: appVersionCode goes under appVersion and
        // scriptVersion under version.
        hashMap["appVersion"] = appVersionCode.toString()
        hashMap["version"] = scriptVersion.toString()
        hashMap["type"] = type.toString()
        return hashMap
    }
}
