package com.misadex.ipspace.pd.jsapi.bridge

/** 包装类：PdJsNative::updateProcessUserNames → (Int, String) -> Unit */
internal class PdJsNativeRegisterMethods25(val receiver: PdJsNative) : (Int, String) -> Unit {
    override fun invoke(p1: Int, p2: String) {
        // Both arguments are forwarded in order; nothing is returned to the caller.
        receiver.updateProcessUserNames(p1, p2)
    }
}
