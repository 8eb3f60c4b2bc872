/*
 * Binds getDefaultDisplayWidth of one PdJsNative as a no-argument Int function.
 */
package com.misadex.ipspace.pd.jsapi.bridge

/** 包装类：PdJsNative::getDefaultDisplayWidth → () -> Int */
internal class GetDefaultDisplayWidthRef(val receiver: PdJsNative) : () -> Int {
    override fun invoke(): Int = receiver.getDefaultDisplayWidth()
}
