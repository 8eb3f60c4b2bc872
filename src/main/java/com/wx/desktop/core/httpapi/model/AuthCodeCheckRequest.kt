/*
 * Auth-code check request, flattened by hashMap into string parameters under the keys resultCode,
 * authCode and scene.
 */
package com.wx.desktop.core.httpapi.model

data class AuthCodeCheckRequest(
        val phone: String,
        val authCode: String,
        val authScene: String) {
    fun hashMap(): HashMap<String, String> =
            hashMapOf("resultCode" to phone, "authCode" to authCode, "scene" to authScene)
}
