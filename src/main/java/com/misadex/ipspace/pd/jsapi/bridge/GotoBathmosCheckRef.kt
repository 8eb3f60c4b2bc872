/*
 * Wraps gotoBathmosCheck as a one-argument function reference on a bound receiver.
 */
package com.misadex.ipspace.pd.jsapi.bridge

import kotlin.jvm.internal.FunctionReferenceImpl

internal class GotoBathmosCheckRef(receiver: Any?) : FunctionReferenceImpl(
    1,
    receiver,
    PdJsNative::class.java,
    "gotoBathmosCheck",
    "gotoBathmosCheck(I)V",
    0
), Function1<Any?, Unit> {
    /**
     * Any Number is accepted and truncated by toInt, so a Double of 2.0 or 2.7 both arrive as
     * jumpType 2.
     */
    override fun invoke(first: Any?) {
        invoke((first as Number).toInt())
    }

    fun invoke(jumpType: Int) {
        (this.receiver as PdJsNative).gotoBathmosCheck(jumpType)
    }
}
