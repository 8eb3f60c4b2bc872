/*
 * Wraps isForceGuideState as a zero-arity Boolean function reference, and its bound receiver is
 * cast to PdJsNative each time invoke runs.
 */
package com.misadex.ipspace.pd.jsapi.bridge

import kotlin.jvm.internal.FunctionReferenceImpl

internal class IsForceGuideStateRef(receiver: Any?) : FunctionReferenceImpl(
    0,
    receiver,
    PdJsNative::class.java,
    "isForceGuideState",
    "isForceGuideState()Z",
    0
), Function0<Boolean> {
    override fun invoke(): Boolean {
        return (this.receiver as PdJsNative).isForceGuideState()
    }
}
