/*
 * Wraps restartController as a zero-arity Unit function reference, and invoke goes through
 * invokeNative, which casts the bound receiver to PdJsNative.
 */
package com.misadex.ipspace.pd.jsapi.bridge

import kotlin.jvm.internal.FunctionReferenceImpl

internal class RestartControllerRef(receiver: Any?) : FunctionReferenceImpl(
    0,
    receiver,
    PdJsNative::class.java,
    "restartController",
    "restartController()V",
    0
), Function0<Unit> {
    override fun invoke() {
        invokeNative()
    }

    fun invokeNative() {
        (this.receiver as PdJsNative).restartController()
    }
}
