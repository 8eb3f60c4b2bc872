/*
 * Bundles the parameters of a user authentication call and converts them into a string form map,
 * where authScene picks direct login, auth code or password as the AUTH_TYPE constants list.
 */
package com.wx.desktop.core.httpapi.model

/**
 *
 * @desc 用户权限验证接口参数
 */
data class UserAuthRequest(
    /**
     * 验证方式，取值见 AUTH_TYPE_*
     */
    val authScene: Int,
    //当前登录的ID
    val accountId: String? = null,
    //运营商
    val carrier: String? = null,
    //验证码或密码
    val authCode: String,
    //渠道ID
    val channelID: Int,
) {

    /**
     * Set after construction rather than in the constructor, and sent only when non-null.
     */
    var preRoleID: Int? = null

    companion object {
        /**
         * 用户验证方式
         * 直接登录注册 1
         * 验证码登录 2
         * 密码登录 3
         */
        const val AUTH_TYPE_DIRECT_LOGIN = 1
        const val AUTH_TYPE_AUTH_CODE = 2
        const val AUTH_TYPE_PASSWORD = 3
    }

    fun hashMap() : HashMap<String, String> {
        val map = HashMap<String, String>()
        map["authScene"] = this@UserAuthRequest.authScene.toString()
        map["authCode"] = authCode
        map["channelID"] = channelID.toString()
        // Optional fields add a key only when non-null; with accountId and preRoleID null and
        // carrier set, the map holds four keys.
        accountId?.let {
            map["resultCode"] = it
        }
        carrier?.let {
            map["carrier"] = it
        }
        preRoleID?.let {
            map["preRoleID"] = it.toString()
        }
        return map
    }
}
