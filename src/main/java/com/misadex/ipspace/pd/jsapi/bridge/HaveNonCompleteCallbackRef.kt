/*
 * A function object that answers by asking the receiver whether any callback is still incomplete.
 */
package com.misadex.ipspace.pd.jsapi.bridge

/**
 * 查询是否有未完成的回调。
 */
internal class HaveNonCompleteCallbackRef(
	private val receiver: JsViewApi
) : () -> Boolean {

	override fun invoke(): Boolean = receiver.haveNonCompleteCallback()
}
