/*
 * Binds getBatteryIsCharge of one PdJsNative as a no-argument Boolean function.
 */
package com.misadex.ipspace.pd.jsapi.bridge

/** 包装类：PdJsNative::getBatteryIsCharge → () -> Boolean */
internal class GetBatteryIsChargeRef(val receiver: PdJsNative) : () -> Boolean {
    override fun invoke(): Boolean = receiver.getBatteryIsCharge()
}
