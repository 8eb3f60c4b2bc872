/*
 * Builds the JSON payloads returned after a login attempt. One method gathers login state and
 * device and account identifiers into a JSONObject, and the other wraps any such object in a
 * code/msg/success/data envelope serialized to a string. Both log JSON errors and return whatever
 * fields were put before the failure.
 */
package com.misadex.ipspace.login.utils

import android.text.TextUtils
import app.account.AccountApi
import app.config2.EnvConfig
import com.wx.desktop.common.util.SpUtils
import org.json.JSONException
import org.json.JSONObject
import logging.Logger

object LoginResultBuilder {
/**
 * 登录方式的构建结果
 */
fun buildLoginResultJson(
    resultCode: String?,
    referer: String?,
    isLogin: Boolean = true
): JSONObject {
    val envConfig = EnvConfig.get()
    val result = JSONObject()
    try {
        result.put("resultCode", resultCode)
        result.put("machineID", SpUtils.getMachineId())
        result.put("channelID", AccountApi.get().channelId)
        result.put("isLogin", isLogin)
        result.put("isTest", envConfig.isDebugEnv)
        result.put("hasUserInfo", SpUtils.getUserInfo().isNotEmpty())
        if (!TextUtils.isEmpty(referer)) {
            // A non-empty referer must itself be valid JSON; if parsing throws, the catch returns
            // the object with every earlier field but no referer key.
            result.put("referer", JSONObject(referer))
        } else {
            result.put("referer", "")
        }
        Logger.d("LoginResultBuilder", "buildLoginResultJson: $result")
    } catch (e: JSONException) {
        Logger.e("LoginResultBuilder", "buildLoginResultJson", e)
    }
    return result
}

fun createBaseResultJson(code: Int, message: String?, success: Boolean, resultObject: JSONObject?): String {
    val result = JSONObject()
    try {
        result.put("code", code)
        // Under org.json put semantics, a null message or resultObject removes that key rather
        // than storing a JSON null.
        result.put("msg", message)
        result.put("success", success)
        result.put("data", resultObject)
    } catch (e: Exception) {
        Logger.e("LoginResultBuilder", "createBaseResultJsonObject", e)
    }
    return result.toString()
}
}
