/*
 * Wraps checkForceGuideState of a bound receiver as a Function0 that carries Kotlin reference
 * metadata, and each invoke casts the receiver to PdJsNative.
 */
package com.misadex.ipspace.pd.jsapi.bridge

import kotlin.jvm.internal.FunctionReferenceImpl

internal class CheckForceGuideStateRef(receiver: Any?) : FunctionReferenceImpl(
    0,
    receiver,
    PdJsNative::class.java,
    "checkForceGuideState",
    "checkForceGuideState()V",
    0
), Function0<Unit> {
    override fun invoke() {
        invokeNative()
    }

    fun invokeNative() {
        (this.receiver as PdJsNative).checkForceGuideState()
    }
}
