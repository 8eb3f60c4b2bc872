/*
 * Binds getDefaultDisplayHeight of one PdJsNative as a no-argument function that returns its Int.
 */
package com.misadex.ipspace.pd.jsapi.bridge

/** 包装类：PdJsNative::getDefaultDisplayHeight → () -> Int */
internal class GetDefaultDisplayHeightRef(val receiver: PdJsNative) : () -> Int {
    override fun invoke(): Int = receiver.getDefaultDisplayHeight()
}
