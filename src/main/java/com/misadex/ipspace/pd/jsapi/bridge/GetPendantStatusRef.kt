/*
 * Exposes PdJsNative.getPendantStatus as a zero-argument Function0<Int>, and each invoke casts the
 * bound receiver and returns the status unchanged.
 */
package com.misadex.ipspace.pd.jsapi.bridge

import kotlin.jvm.internal.FunctionReferenceImpl

internal class GetPendantStatusRef(receiver: Any?) : FunctionReferenceImpl(
    0,
    receiver,
    PdJsNative::class.java,
    "getPendantStatus",
    "getPendantStatus()I",
    0
), Function0<Int> {
    override fun invoke(): Int {
        return (this.receiver as PdJsNative).getPendantStatus()
    }
}
