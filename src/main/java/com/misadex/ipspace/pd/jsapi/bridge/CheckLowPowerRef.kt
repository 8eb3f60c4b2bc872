/*
 * Binds checkLowPower of one PdJsNative into a no-argument Boolean function value.
 */
package com.misadex.ipspace.pd.jsapi.bridge

/** 包装类：PdJsNative::checkLowPower → () -> Boolean */
internal class CheckLowPowerRef(val receiver: PdJsNative) : () -> Boolean {
    override fun invoke(): Boolean = receiver.checkLowPower()
}
