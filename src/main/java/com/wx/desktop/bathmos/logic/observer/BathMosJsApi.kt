/*
 * Declares a bridge for calling named JavaScript methods, either with a numeric code or an
 * optional string. A shared helper wraps a code and a message into a JSON result string.
 */
package com.wx.desktop.bathmos.logic.observer

import org.json.JSONObject

interface JsBridge {

    companion object {
        /**
         * E.g. buildResult(0, "ok") returns {"code":0,"message":"ok"}.
         */
        fun buildResult(code: Int, message: String): String {
            return JSONObject().apply {
                put("code", code)
                put("message", message)
            }.toString()
        }
    }

    fun callJSWithCode(method: String, code: Int)

    fun callJS(method: String, string: String? = null, enableHook: Boolean = true)
}
