/*
 * Bound zero-argument reference to PdJsNative.isLoadSpineResFinished; invoke casts the receiver to
 * PdJsNative and returns its Boolean as is.
 */
package com.misadex.ipspace.pd.jsapi.bridge

import kotlin.jvm.internal.FunctionReferenceImpl

private class IsLoadSpineResFinishedRef(boundReceiver: Any?) :
    FunctionReferenceImpl(0, boundReceiver, PdJsNative::class.java, "isLoadSpineResFinished", "isLoadSpineResFinished()Z", 0),
    Function0<Boolean> {
    override fun invoke(): Boolean {
        return (this.receiver as PdJsNative).isLoadSpineResFinished()
    }
}
