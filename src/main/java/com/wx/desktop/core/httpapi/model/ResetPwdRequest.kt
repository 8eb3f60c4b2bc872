/*
 * Holds the account id, auth token and new password for a password reset and flattens them into a
 * string parameter map.
 */
package com.wx.desktop.core.httpapi.model

/**
 *
 * @desc 重置密码请求参数
 */
data class ResetPwdRequest(
    val accountId: String,
    val authToken: String,
    val password: String,
) {

    fun hashMap() : HashMap<String, String> {
        val map = HashMap<String, String>()
        map["resultCode"] = accountId
        map["authToken"] = authToken
        map["password"] = password
        return map
    }
}
