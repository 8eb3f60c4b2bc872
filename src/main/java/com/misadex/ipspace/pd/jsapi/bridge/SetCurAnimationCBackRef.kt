/*
 * A function reference whose two-argument call goes unchanged to the receiver's
 * setCurAnimationCBack, and cbId may be null.
 */
package com.misadex.ipspace.pd.jsapi.bridge

/**
 * setCurAnimationCBack 的函数引用（在 registerMethods 中注册）。
 */
internal class SetCurAnimationCBackRef(
	private val receiver: JsViewApi
) : (String, String?) -> Unit {

	override fun invoke(id: String, cbId: String?) = receiver.setCurAnimationCBack(id, cbId)
}
