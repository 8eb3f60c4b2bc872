package com.misadex.ipspace.pd.jsapi.bridge

import kotlin.jvm.internal.FunctionReferenceImpl

internal class UnzipFileRef(receiver: Any?) : FunctionReferenceImpl(
    2,
    receiver,
    PdJsNative::class.java,
    "unzipFile",
    "unzipFile(Ljava/lang/String;Ljava/lang/String;)Z",
    0
), Function2<Any?, Any?, Any?> {
    fun invoke(p0: String, p1: String): Boolean {
        return (this.receiver as PdJsNative).unzipFile(p0, p1)
    }

    /**
     * Both arguments must be non-null strings. The Boolean result goes back boxed as Any?.
     */
    override fun invoke(first: Any?, second: Any?): Any? {
        return invoke(first as String, second as String)
    }
}
