package com.wx.desktop.core.httpapi.model

data class AuthCodeCheckRequest(
        val phoneNumber: String,
        val authCode: String,
        val scene: String) {
    /**
     * The phone number is sent under the "resultCode" key.
     */
    fun hashMap(): HashMap<String, String> =
            hashMapOf("resultCode" to phoneNumber, "authCode" to authCode, "scene" to scene)
}
