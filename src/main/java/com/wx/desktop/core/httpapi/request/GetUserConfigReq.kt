/*
 * Holds channel, client version and language for a user config query and converts them to string
 * parameters.
 */
package com.wx.desktop.core.httpapi.request

import com.wx.desktop.core.app.data.model.GsonModel
import java.util.HashMap

data class GetUserConfigReq(
    val channelId: Int,
    val versionCode: Int,
    val lang: String
) : GsonModel() {

     fun toHashMap(): HashMap<String, String> {
        return hashMapOf<String, String>().apply {
            this["channelID"] = channelId.toString()
            // versionCode is sent under the key clientVersionID.
            this["clientVersionID"] = versionCode.toString()
            this["lang"] = lang
        }
    }
}
