/*
 * When invoked, forwards both the id and the optional cbId to the controller's native callback,
 * and does nothing without a controller.
 */
package com.misadex.ipspace.pd.jsapi.bridge

/**
 * 当前动画回调。
 */
internal class CurAnimationCBackAction(
	private val api: JsViewApi,
	private val id: String,
	private val cbId: String?
) : () -> Unit {

	override fun invoke() {
		api.controller?.invokeNativeCallback(id, cbId)
	}
}
