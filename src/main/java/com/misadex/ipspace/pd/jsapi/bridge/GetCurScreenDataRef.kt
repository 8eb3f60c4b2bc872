/*
 * Binds getCurScreenData of one PdJsNative as a no-argument String function.
 */
package com.misadex.ipspace.pd.jsapi.bridge

/** 包装类：PdJsNative::getCurScreenData → () -> String */
internal class GetCurScreenDataRef(val receiver: PdJsNative) : () -> String {
    override fun invoke(): String = receiver.getCurScreenData()
}
