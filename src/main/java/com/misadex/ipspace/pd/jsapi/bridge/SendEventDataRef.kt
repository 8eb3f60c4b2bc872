/*
 * Wraps sendEventData as a two-argument function reference on a bound receiver.
 */
package com.misadex.ipspace.pd.jsapi.bridge

import kotlin.jvm.internal.FunctionReferenceImpl

internal class SendEventDataRef(receiver: Any?) : FunctionReferenceImpl(
    2,
    receiver,
    PdJsNative::class.java,
    "sendEventData",
    "sendEventData(Ljava/lang/String;Ljava/lang/String;)V",
    0
), Function2<Any?, Any?, Unit> {
    /**
     * eventFlag must be a String, but jsonData may be null because it is cast to String?, so a
     * call with a flag and null reaches sendEventData as is.
     */
    override fun invoke(first: Any?, second: Any?) {
        invoke(first as String, second as String?)
    }

    fun invoke(eventFlag: String, jsonData: String?) {
        (this.receiver as PdJsNative).sendEventData(eventFlag, jsonData)
    }
}
