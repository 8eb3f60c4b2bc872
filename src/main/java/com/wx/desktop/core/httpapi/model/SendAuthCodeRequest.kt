/*
 * Carries the phone number and scene code for requesting an auth code and turns both into a string
 * parameter map.
 */
package com.wx.desktop.core.httpapi.model

/**
 *
 * @desc 发送验证码请求参数
 */
data class SendAuthCodeRequest(
    val phoneNumber: String,
    val scene: String,//1-登录 2-修改密码 3-绑定账号
) {
    companion object {
        const val SCENE_LOGIN = "1"
        const val SCENE_UPDATE_PWD = "2"
        const val SCENE_BIND_ACCOUNT = "3"
    }

    fun hashMap() : HashMap<String, String> {
        // The phone number goes under the key resultCode.
        return  hashMapOf("resultCode" to phoneNumber, "scene" to scene)
    }

}
