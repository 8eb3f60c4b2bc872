/*
 * The POST counterpart of httpGetRequest, with the same IPC route and response event, but the JSON
 * body is carried in the request.
 */
package com.misadex.ipspace.pd.jsapi.bridge

import app.util.GsonUtil
import com.google.gson.Gson
import com.wx.desktop.core.httpapi.model.JsHttpRequest
import com.wx.desktop.core.util.ContextUtil

internal fun PdJsNative.httpPostRequest(
    url: String,
    headers: String,
    paramsJson: String,
    reqId: String,
) {
    try {
        // true and paramsJson are the two fields that differ from the GET version, which passes
        // false and no body.
        val jsHttpRequest = JsHttpRequest(true, url, headers, paramsJson, reqId)
        val json = Gson().toJson(jsHttpRequest)
        val result = ContextUtil.getInitializer().getIpcClient().requestSingle(0x04, -10, json).blockingGet()
        getController()?.sendEventToJs("onNativeHttpResponse", result as String)
    } catch (e: Throwable) {
        val result = GsonUtil.buildErrorJson(reqId, -1, e)
        getController()?.sendEventToJs("onNativeHttpResponse", result.toString())
    }
}
