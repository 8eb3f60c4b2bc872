package com.wx.desktop.bathmos.ui.webview

import logging.Logger3

/**
 * 视频能力检测回调。
 *
 * 通过该回调将异步检测结果回传给 H5。
 * [callback] 传给 JS API 的回调函数名，用于调用通知 H5 检测结果。
 */
internal class CheckVideoCapabilityCallback(
    private val bmwi: BathMosWebInterface,
    private val callback: String,
) : (Int) -> Unit {
    override fun invoke(result: Int) {
        Logger3.i("webinterface", "checkVideoCapability: return from callback, result=$result")
        // The integer result is passed as a code to the H5 function named callback.
        bmwi.jsApi.callJSWithCode(callback, result)
    }
}
