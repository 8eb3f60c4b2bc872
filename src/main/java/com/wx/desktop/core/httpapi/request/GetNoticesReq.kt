/*
 * Holds the three string inputs of a notices query and copies them unchanged into a map under the
 * same key names.
 */
package com.wx.desktop.core.httpapi.request

import com.wx.desktop.core.app.data.model.GsonModel
import java.util.HashMap

data class GetNoticesReq(
    val appVersion: String,
    val noticeType: String,
    val openId: String
) : GsonModel() {

    fun toHashMap(): HashMap<String, String> {
        return hashMapOf<String, String>().apply {
            this["appVersion"] = appVersion
            this["noticeType"] = noticeType
            this["openId"] = openId
        }
    }
}
