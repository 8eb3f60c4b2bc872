/*
 * When invoked, fires the controller's native callback with cbId. A null cbId or a missing
 * controller does nothing.
 */
package com.misadex.ipspace.pd.jsapi.bridge

/**
 * 开始旋转回调。
 */
internal class StartRotatingAction(
	private val cbId: String?,
	private val api: JsViewApi
) : () -> Unit {

	override fun invoke() {
		cbId?.let { api.controller?.invokeNativeCallback(it) }
	}
}
