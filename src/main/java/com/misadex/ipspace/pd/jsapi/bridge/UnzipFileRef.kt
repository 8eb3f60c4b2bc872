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
    fun invoke(filePath: String, destFolderName: String): Boolean {
        return (this.receiver as PdJsNative).unzipFile(filePath, destFolderName)
    }

    /**
     * Both arguments must be non-null strings. The Boolean result goes back boxed as Any?.
     */
    override fun invoke(first: Any?, second: Any?): Any? {
        return invoke(first as String, second as String)
    }
}
