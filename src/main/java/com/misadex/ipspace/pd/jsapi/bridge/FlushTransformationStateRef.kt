/*
 * Wraps flushTransformationState as a one-argument function reference on a bound receiver, and
 * because the untyped invoke casts to Boolean, a null or non-Boolean argument throws there.
 */
package com.misadex.ipspace.pd.jsapi.bridge

import kotlin.jvm.internal.FunctionReferenceImpl

internal class FlushTransformationStateRef(receiver: Any?) : FunctionReferenceImpl(
    1,
    receiver,
    PdJsNative::class.java,
    "flushTransformationState",
    "flushTransformationState(Z)V",
    0
), Function1<Any?, Unit> {
    override fun invoke(first: Any?) {
        invoke(first as Boolean)
    }

    fun invoke(isTransforming: Boolean) {
        (this.receiver as PdJsNative).flushTransformationState(isTransforming)
    }
}
