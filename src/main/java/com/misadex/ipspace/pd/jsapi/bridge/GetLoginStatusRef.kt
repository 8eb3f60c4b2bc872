/*
 * Wraps getLoginStatus as a zero-arity Boolean function reference, and the bound receiver is cast
 * to PdJsNative on each invoke.
 */
package com.misadex.ipspace.pd.jsapi.bridge

import kotlin.jvm.internal.FunctionReferenceImpl

internal class GetLoginStatusRef(receiver: Any?) : FunctionReferenceImpl(
    0,
    receiver,
    PdJsNative::class.java,
    "getLoginStatus",
    "getLoginStatus()Z",
    0
), Function0<Boolean> {
    override fun invoke(): Boolean {
        return (this.receiver as PdJsNative).getLoginStatus()
    }
}
