/*
 * Wraps a role ID and converts it into a single-entry string map keyed roleID.
 */
package com.wx.desktop.core.httpapi.request

import java.util.HashMap

data class GetWallpaperSecKeReq(
    val roleId: Int
) {
    fun toHashMap(): HashMap<String, String> {
        return hashMapOf<String, String>().apply {
            this["roleID"] = roleId.toString()
        }
    }
}
