/*
 * Binds checkPendantDir of one PdJsNative as a two-String predicate and forwards both strings in
 * order.
 */
package com.misadex.ipspace.pd.jsapi.bridge

/** 包装类：PdJsNative::checkPendantDir → (String, String) -> Boolean */
internal class CheckPendantDirRef(val receiver: PdJsNative) : (String, String) -> Boolean {
    override fun invoke(p1: String, p2: String): Boolean {
        return receiver.checkPendantDir(p1,p2)
    }
}
