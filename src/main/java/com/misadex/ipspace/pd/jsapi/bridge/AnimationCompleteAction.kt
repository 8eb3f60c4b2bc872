/*
 * When run, fires the controller's native callback for the stored id, or does nothing if there is
 * no controller.
 */
package com.misadex.ipspace.pd.jsapi.bridge

/**
 * 动画完成回调。
 */
internal class AnimationCompleteAction(
	private val api: JsViewApi,
	private val id: String
) : () -> Unit {

	override fun invoke() {
		api.controller?.invokeNativeCallback(id)
	}
}
