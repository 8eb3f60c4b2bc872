/*
 * Exposes checkCtaIsPassing on a fixed PdJsNative as a no-argument Boolean function value.
 */
package com.misadex.ipspace.pd.jsapi.bridge

/** 包装类：PdJsNative::checkCtaIsPassing → () -> Boolean */
internal class CheckCtaIsPassingRef(val receiver: PdJsNative) : () -> Boolean {
    override fun invoke(): Boolean {
        return receiver.checkCtaIsPassing()
    }
}
