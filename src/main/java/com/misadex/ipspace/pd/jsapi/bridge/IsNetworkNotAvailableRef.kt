/*
 * Binds isNetworkNotAvailable of one PdJsNative as a no-argument Boolean function value.
 */
package com.misadex.ipspace.pd.jsapi.bridge

/** 包装类：PdJsNative::isNetworkNotAvailable → () -> Boolean */
internal class IsNetworkNotAvailableRef(val receiver: PdJsNative) : () -> Boolean {
    override fun invoke(): Boolean = receiver.isNetworkNotAvailable()
}
