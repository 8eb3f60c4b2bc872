package com.wx.desktop.core.httpapi.model

/**
 * isPost picks the method; headers and params stay as raw strings. reqId is the script's id, which the reply carries.
 */
data class JsHttpRequest(val isPost: Boolean, val url: String, val headers: String, val params:String, val reqId: String)
