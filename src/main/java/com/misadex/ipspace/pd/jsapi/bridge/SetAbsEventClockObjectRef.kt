/*
 * Binds setAbsEventClockObject of one PdJsNative as a function of Int, Int, String and Int, and
 * forwards all four in order.
 */
package com.misadex.ipspace.pd.jsapi.bridge

/** 包装类：PdJsNative::setAbsEventClockObject → (Int, Int, String, Int) -> Unit */
internal class SetAbsEventClockObjectRef(val receiver: PdJsNative) : (Int, Int, String, Int) -> Unit {
    override fun invoke(p1: Int, p2: Int, p3: String, p4: Int) {
        receiver.setAbsEventClockObject(p1,p2,p3,p4)
    }
}
