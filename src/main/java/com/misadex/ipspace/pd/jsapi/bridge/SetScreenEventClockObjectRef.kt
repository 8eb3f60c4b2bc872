/*
 * Wraps setScreenEventClockObject as a four-argument function reference on a bound receiver that
 * is cast to PdJsNative on each call.
 */
package com.misadex.ipspace.pd.jsapi.bridge

import kotlin.jvm.internal.FunctionReferenceImpl

internal class SetScreenEventClockObjectRef(receiver: Any?) : FunctionReferenceImpl(
    4,
    receiver,
    PdJsNative::class.java,
    "setScreenEventClockObject",
    "setScreenEventClockObject(IILjava/lang/String;I)V",
    0
), Function4<Any?, Any?, Any?, Any?, Unit> {
    /**
     * The three Int values may arrive as any Number and are truncated, so (7.0, 30.9, id, 1.0)
     * gives hour 7, minute 30 and type 1, while the third argument must be a String or the cast
     * throws.
     */
    override fun invoke(first: Any?, second: Any?, third: Any?, fourth: Any?) {
        invoke((first as Number).toInt(), (second as Number).toInt(), third as String, (fourth as Number).toInt())
    }

    fun invoke(hour: Int, minute: Int, listenerId: String, type: Int) {
        (this.receiver as PdJsNative).setScreenEventClockObject(hour, minute, listenerId, type)
    }
}
