/*
 * Wraps notifyAllAbsClock as a zero-arity Unit function reference, where invoke delegates to
 * invokeNative, which casts the bound receiver to PdJsNative.
 */
package com.misadex.ipspace.pd.jsapi.bridge

import kotlin.jvm.internal.FunctionReferenceImpl

internal class NotifyAllAbsClockRef(receiver: Any?) : FunctionReferenceImpl(
    0,
    receiver,
    PdJsNative::class.java,
    "notifyAllAbsClock",
    "notifyAllAbsClock()V",
    0
), Function0<Unit> {
    override fun invoke() {
        invokeNative()
    }

    fun invokeNative() {
        (this.receiver as PdJsNative).notifyAllAbsClock()
    }
}
