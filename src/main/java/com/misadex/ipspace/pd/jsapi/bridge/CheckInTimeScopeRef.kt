/*
 * Lets callers pass checkInTimeScope of one PdJsNative as a four-Int predicate, and its arguments
 * reach it unchanged and in order.
 */
package com.misadex.ipspace.pd.jsapi.bridge

/** 包装类：PdJsNative::checkInTimeScope → (Int, Int, Int, Int) -> Boolean */
internal class CheckInTimeScopeRef(val receiver: PdJsNative) : (Int, Int, Int, Int) -> Boolean {
    override fun invoke(p1: Int, p2: Int, p3: Int, p4: Int): Boolean {
        return receiver.checkInTimeScope(p1,p2,p3,p4)
    }
}
