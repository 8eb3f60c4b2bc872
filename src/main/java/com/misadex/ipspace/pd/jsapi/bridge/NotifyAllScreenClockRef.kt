/*
 * Wraps notifyAllScreenClock as a zero-arity Unit function reference, where invoke only delegates
 * to invokeNative, which casts the bound receiver and calls it.
 */
package com.misadex.ipspace.pd.jsapi.bridge

import kotlin.jvm.internal.FunctionReferenceImpl

internal class NotifyAllScreenClockRef(receiver: Any?) : FunctionReferenceImpl(
    0,
    receiver,
    PdJsNative::class.java,
    "notifyAllScreenClock",
    "notifyAllScreenClock()V",
    0
), Function0<Unit> {
    override fun invoke() {
        invokeNative()
    }

    fun invokeNative() {
        (this.receiver as PdJsNative).notifyAllScreenClock()
    }
}
