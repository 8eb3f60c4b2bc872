package com.misadex.ipspace.pd.jsapi.bridge

import kotlin.jvm.internal.FunctionReferenceImpl

internal class TrackToFeibaoRef(receiver: Any?) : FunctionReferenceImpl(
    1,
    receiver,
    PdJsNative::class.java,
    "trackToFeibao",
    "trackToFeibao(Ljava/lang/String;)V",
    0
), Function1<Any?, Unit> {
    override fun invoke(first: Any?) {
        // A JS value that is not a String, such as a number, throws ClassCastException here.
        invoke(first as String)
    }

    fun invoke(trackDataStr: String) {
        (this.receiver as PdJsNative).trackToFeibao(trackDataStr)
    }
}
