/*
 * Wraps getIsActivate as a zero-arity Boolean function reference whose receiver is cast to
 * PdJsNative on each invoke.
 */
package com.misadex.ipspace.pd.jsapi.bridge

import kotlin.jvm.internal.FunctionReferenceImpl

internal class GetIsActivateRef(receiver: Any?) : FunctionReferenceImpl(
    0,
    receiver,
    PdJsNative::class.java,
    "getIsActivate",
    "getIsActivate()Z",
    0
), Function0<Boolean> {
    override fun invoke(): Boolean {
        return (this.receiver as PdJsNative).getIsActivate()
    }
}
