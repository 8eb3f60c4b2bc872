/*
 * Wraps flushPendantIdleState of a bound receiver as a one-argument function reference, where the
 * untyped invoke casts its argument to Boolean and then calls the typed overload.
 */
package com.misadex.ipspace.pd.jsapi.bridge

import kotlin.jvm.internal.FunctionReferenceImpl

internal class FlushPendantIdleStateRef(receiver: Any?) : FunctionReferenceImpl(
    1,
    receiver,
    PdJsNative::class.java,
    "flushPendantIdleState",
    "flushPendantIdleState(Z)V",
    0
), Function1<Any?, Unit> {
    override fun invoke(first: Any?) {
        invoke(first as Boolean)
    }

    fun invoke(isIdle: Boolean) {
        (this.receiver as PdJsNative).flushPendantIdleState(isIdle)
    }
}
