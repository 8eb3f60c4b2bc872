/*
 * Sends a GET request from JavaScript through the IPC client and delivers the reply, or an error,
 * to JavaScript as onNativeHttpResponse.
 */
package com.misadex.ipspace.pd.jsapi.bridge

import app.util.GsonUtil
import com.google.gson.Gson
import com.wx.desktop.core.httpapi.model.JsHttpRequest
import com.wx.desktop.core.util.ContextUtil

internal fun PdJsNative.httpGetRequest(
    url: String,
    headers: String,
    reqId: String,
) {
    try {
        val jsHttpRequest = JsHttpRequest(false, url, headers, "", reqId)
        val json = Gson().toJson(jsHttpRequest)
        // blockingGet blocks the calling thread until the IPC reply arrives; a failure there or a
        // non-String result falls to the catch.
        val result = ContextUtil.getInitializer().getIpcClient().requestSingle(0x04, -10, json).blockingGet()
        getController()?.sendEventToJs("onNativeHttpResponse", result as String)
    } catch (e: Throwable) {
        val result = GsonUtil.buildErrorJson(reqId, -1, e)
        getController()?.sendEventToJs("onNativeHttpResponse", result.toString())
    }
}
