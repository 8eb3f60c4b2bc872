package com.misadex.ipspace.pd.jsapi.bridge

/** 包装类：PdJsNative::updateProcessUserNames → (Int, String) -> Unit */
internal class UpdateProcessUserNamesRef(val receiver: PdJsNative) : (Int, String) -> Unit {
    override fun invoke(p1: Int, p2: String) {
        // Both arguments are forwarded in order; nothing is returned to the caller.
        receiver.updateProcessUserNames(p1, p2)
    }
}
