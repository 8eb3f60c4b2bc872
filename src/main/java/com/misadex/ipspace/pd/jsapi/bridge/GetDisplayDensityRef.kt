/*
 * Binds getDisplayDensity of one PdJsNative as a no-argument Float function.
 */
package com.misadex.ipspace.pd.jsapi.bridge

/** 包装类：PdJsNative::getDisplayDensity → () -> Float */
internal class GetDisplayDensityRef(val receiver: PdJsNative) : () -> Float {
    override fun invoke(): Float = receiver.getDisplayDensity()
}
