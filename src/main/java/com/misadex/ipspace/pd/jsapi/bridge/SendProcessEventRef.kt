/*
 * Wraps sendProcessEvent as a two-argument function reference on a bound receiver that is cast to
 * PdJsNative on each call.
 */
package com.misadex.ipspace.pd.jsapi.bridge

import kotlin.jvm.internal.FunctionReferenceImpl

internal class SendProcessEventRef(receiver: Any?) : FunctionReferenceImpl(
    2,
    receiver,
    PdJsNative::class.java,
    "sendProcessEvent",
    "sendProcessEvent(Ljava/lang/String;Ljava/lang/String;)V",
    0
), Function2<Any?, Any?, Unit> {
    /**
     * Only eventFlag must be non-null, because a null jsonData passes the String? cast and is
     * forwarded.
     */
    override fun invoke(first: Any?, second: Any?) {
        invoke(first as String, second as String?)
    }

    fun invoke(eventFlag: String, jsonData: String?) {
        (this.receiver as PdJsNative).sendProcessEvent(eventFlag, jsonData)
    }
}
