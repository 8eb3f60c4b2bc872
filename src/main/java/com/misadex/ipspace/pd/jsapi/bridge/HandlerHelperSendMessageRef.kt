/*
 * Wraps handlerHelperSendMessage as a two-argument function reference on a bound receiver.
 */
package com.misadex.ipspace.pd.jsapi.bridge

import kotlin.jvm.internal.FunctionReferenceImpl

internal class HandlerHelperSendMessageRef(receiver: Any?) : FunctionReferenceImpl(
    2,
    receiver,
    PdJsNative::class.java,
    "handlerHelperSendMessage",
    "handlerHelperSendMessage(II)V",
    0
), Function2<Any?, Any?, Unit> {
    /**
     * Both arguments may be any Number and are truncated by toInt, so 5.0 and 1500.9 become msg 5
     * and delayMillis 1500.
     */
    override fun invoke(first: Any?, second: Any?) {
        invoke((first as Number).toInt(), (second as Number).toInt())
    }

    fun invoke(msg: Int, delayMillis: Int) {
        (this.receiver as PdJsNative).handlerHelperSendMessage(msg, delayMillis)
    }
}
