package com.misadex.ipspace.pd.jsapi.bridge

import kotlin.jvm.internal.FunctionReferenceImpl

internal class TrackToUmengRef(receiver: Any?) : FunctionReferenceImpl(
    1,
    receiver,
    PdJsNative::class.java,
    "trackToUmeng",
    "trackToUmeng(Ljava/lang/String;)V",
    0
), Function1<Any?, Unit> {
    override fun invoke(first: Any?) {
        // No conversion is done here, so numbers or objects must be turned into strings by the
        // caller first.
        invoke(first as String)
    }

    fun invoke(trackDataStr: String) {
        (this.receiver as PdJsNative).trackToUmeng(trackDataStr)
    }
}
