/*
 * Named view event message whose x and y coordinates default to null.
 */
package com.misadex.ipspace.pd.jsapi.bridge.dto

data class ViewEventMsg(
    val eventName: String,
    val x: Float? = null, // 可选的X坐标字段
    val y: Float? = null  // 可选的Y坐标字段
)
