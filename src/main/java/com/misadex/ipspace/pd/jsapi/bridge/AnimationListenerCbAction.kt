/*
 * When invoked, passes the stored id to the controller's native callback, and is skipped when the
 * controller is null.
 */
package com.misadex.ipspace.pd.jsapi.bridge

/**
 * 动画监听回调。
 */
internal class AnimationListenerCbAction(
	private val api: JsViewApi,
	private val id: String
) : () -> Unit {

	override fun invoke() {
		api.controller?.invokeNativeCallback(id)
	}
}
