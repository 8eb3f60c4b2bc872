/*
 * Adapts PdJsNative.getChannel to Function0<Int> by casting the bound receiver on each invoke and
 * returning its Int.
 */
package com.misadex.ipspace.pd.jsapi.bridge

import kotlin.jvm.internal.FunctionReferenceImpl

internal class GetChannelRef(receiver: Any?) : FunctionReferenceImpl(
    0,
    receiver,
    PdJsNative::class.java,
    "getChannel",
    "getChannel()I",
    0
), Function0<Int> {
    override fun invoke(): Int {
        return (this.receiver as PdJsNative).getChannel()
    }
}
