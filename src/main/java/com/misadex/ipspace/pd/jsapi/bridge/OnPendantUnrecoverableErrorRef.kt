/*
 * Bound zero-argument reference to PdJsNative.onPendantUnrecoverableError; invoke casts the
 * receiver to PdJsNative and makes the call, which returns Unit.
 */
package com.misadex.ipspace.pd.jsapi.bridge

import kotlin.jvm.internal.FunctionReferenceImpl

private class OnPendantUnrecoverableErrorRef(boundReceiver: Any?) :
    FunctionReferenceImpl(0, boundReceiver, PdJsNative::class.java, "onPendantUnrecoverableError", "onPendantUnrecoverableError()V", 0),
    Function0<Unit> {
    override fun invoke() {
        (this.receiver as PdJsNative).onPendantUnrecoverableError()
    }
}
