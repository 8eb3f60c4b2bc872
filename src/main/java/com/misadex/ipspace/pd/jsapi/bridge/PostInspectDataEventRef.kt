/*
 * Wraps postInspectDataEvent as a two-argument function reference on a bound receiver.
 */
package com.misadex.ipspace.pd.jsapi.bridge

import kotlin.jvm.internal.FunctionReferenceImpl

internal class PostInspectDataEventRef(receiver: Any?) : FunctionReferenceImpl(
    2,
    receiver,
    PdJsNative::class.java,
    "postInspectDataEvent",
    "postInspectDataEvent(Ljava/lang/String;Ljava/lang/String;)V",
    0
), Function2<Any?, Any?, Unit> {
    /**
     * Both arguments must be non-null Strings, eventKey first and then data, and a null or other
     * value throws from the cast.
     */
    override fun invoke(first: Any?, second: Any?) {
        invoke(first as String, second as String)
    }

    fun invoke(eventKey: String, data: String) {
        (this.receiver as PdJsNative).postInspectDataEvent(eventKey, data)
    }
}
