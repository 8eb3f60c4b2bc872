/*
 * Binds setFrameValue of one PdJsNative as a function that takes a Boolean and has no result.
 */
package com.misadex.ipspace.pd.jsapi.bridge

/** 包装类：PdJsNative::setFrameValue → (Boolean) -> Unit */
internal class SetFrameValueRef(val receiver: PdJsNative) : (Boolean) -> Unit {
    override fun invoke(p1: Boolean) {
        receiver.setFrameValue(p1)
    }
}
