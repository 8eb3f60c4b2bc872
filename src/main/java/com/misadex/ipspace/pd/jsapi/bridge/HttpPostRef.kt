package com.misadex.ipspace.pd.jsapi.bridge

import kotlin.jvm.internal.FunctionReferenceImpl

internal class HttpPostRef(receiver: Any?) : FunctionReferenceImpl(
    4,
    receiver,
    PdJsNative::class.java,
    "httpPost",
    "httpPost(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)V",
    0
), Function4<Any?, Any?, Any?, Any?, Unit> {
    override fun invoke(first: Any?, second: Any?, third: Any?, fourth: Any?) {
        // All four arguments must be non-null strings. A null or non-string value throws before
        // httpPost is called.
        invoke(first as String, second as String, third as String, fourth as String)
    }

    fun invoke(p0: String, p1: String, p2: String, p3: String) {
        (this.receiver as PdJsNative).httpPost(p0, p1, p2, p3)
    }
}
