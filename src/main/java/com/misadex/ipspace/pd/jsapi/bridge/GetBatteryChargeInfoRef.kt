/*
 * Binds getBatteryChargeInfo of one PdJsNative as a no-argument function that returns its String.
 */
package com.misadex.ipspace.pd.jsapi.bridge

/** 包装类：PdJsNative::getBatteryChargeInfo → () -> String */
internal class GetBatteryChargeInfoRef(val receiver: PdJsNative) : () -> String {
    override fun invoke(): String = receiver.getBatteryChargeInfo()
}
