package com.misadex.ipspace.pd.jsapi.bridge

import kotlin.jvm.internal.FunctionReferenceImpl

internal class TrackRef(receiver: Any?) : FunctionReferenceImpl(
    1,
    receiver,
    PdJsNative::class.java,
    "track",
    "track(Ljava/lang/String;)V",
    0
), Function1<Any?, Unit> {
    override fun invoke(first: Any?) {
        // A null argument throws before track is reached, so track never receives null.
        invoke(first as String)
    }

    fun invoke(trackDataStr: String) {
        (this.receiver as PdJsNative).track(trackDataStr)
    }
}
