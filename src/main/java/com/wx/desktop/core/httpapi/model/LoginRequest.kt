/*
 * Login request, flattened by toHashMap into a map of mixed-type values.
 */
package com.wx.desktop.core.httpapi.model

import androidx.annotation.Keep

@Keep
data class LoginRequest(
        val authResultCode: String,
        val isTest : Boolean,
        val loginType:Int = 1,
        val referer: String?,
        var thirdUserId:String = "",
) {
    fun toHashMap(): HashMap<String, Any> {
        val ret = HashMap<String, Any>()
        ret["resultCode"] = authResultCode
        ret["isTest"] = isTest
        ret["loginType"] = loginType
        // A null referer is sent as an empty string, so every key is always present.
        ret["referer"] = referer ?: ""
        ret["thirdUserId"] = thirdUserId
        return ret
    }

    companion object {
        const val LOGIN_TYPE_DEFAULT = 0
        const val LOGIN_TYPE_GOOGLE = 2
        const val LOGIN_TYPE_FACEBOOK = 3
    }
}
