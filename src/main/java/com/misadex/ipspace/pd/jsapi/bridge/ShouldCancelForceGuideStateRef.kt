package com.misadex.ipspace.pd.jsapi.bridge

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * The name and descriptor strings identify shouldCancelForceGuideState, so renaming the method
 * requires updating both.
 */
internal class ShouldCancelForceGuideStateRef(receiver: Any?) : FunctionReferenceImpl(
    0,
    receiver,
    PdJsNative::class.java,
    "shouldCancelForceGuideState",
    "shouldCancelForceGuideState()Z",
    0
), Function0<Boolean> {
    override fun invoke(): Boolean {
        return (this.receiver as PdJsNative).shouldCancelForceGuideState()
    }
}
