/*
 * Wraps setPendantStatus as a one-argument function reference on a bound receiver.
 */
package com.misadex.ipspace.pd.jsapi.bridge

import kotlin.jvm.internal.FunctionReferenceImpl

internal class SetPendantStatusRef(receiver: Any?) : FunctionReferenceImpl(
    1,
    receiver,
    PdJsNative::class.java,
    "setPendantStatus",
    "setPendantStatus(I)V",
    0
), Function1<Any?, Unit> {
    /**
     * Any Number is accepted and truncated, so 3.0 and 3.8 both set status 3.
     */
    override fun invoke(first: Any?) {
        invoke((first as Number).toInt())
    }

    fun invoke(status: Int) {
        (this.receiver as PdJsNative).setPendantStatus(status)
    }
}
