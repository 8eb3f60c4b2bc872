/*
 * When invoked, fires the controller's native callback with cbId. A null cbId or a missing
 * controller does nothing.
 */
package com.misadex.ipspace.pd.jsapi.bridge

/**
 * 开始缩放回调。
 */
internal class StartScalingAction(
	private val cbId: String?,
	private val api: JsViewApi
) : () -> Unit {

	override fun invoke() {
		cbId?.let { api.controller?.invokeNativeCallback(it) }
	}
}
