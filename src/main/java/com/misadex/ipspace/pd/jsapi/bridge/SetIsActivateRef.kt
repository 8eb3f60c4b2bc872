/*
 * Wraps setIsActivate as a one-argument function reference on a bound receiver.
 */
package com.misadex.ipspace.pd.jsapi.bridge

import kotlin.jvm.internal.FunctionReferenceImpl

internal class SetIsActivateRef(receiver: Any?) : FunctionReferenceImpl(
    1,
    receiver,
    PdJsNative::class.java,
    "setIsActivate",
    "setIsActivate(Z)V",
    0
), Function1<Any?, Unit> {
    /**
     * The argument must be a Boolean, and null or another type throws from the cast before
     * setIsActivate runs.
     */
    override fun invoke(first: Any?) {
        invoke(first as Boolean)
    }

    fun invoke(isActivate: Boolean) {
        (this.receiver as PdJsNative).setIsActivate(isActivate)
    }
}
