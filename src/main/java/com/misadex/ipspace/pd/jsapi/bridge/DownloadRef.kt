/*
 * Bound two-argument function reference to PdJsNative.download; invoke casts the receiver to
 * PdJsNative and forwards URL and save path, returning its Long.
 */
package com.misadex.ipspace.pd.jsapi.bridge

import kotlin.jvm.internal.FunctionReferenceImpl

private class DownloadRef(boundReceiver: Any?) :
    FunctionReferenceImpl(2, boundReceiver, PdJsNative::class.java, "download", "download(Ljava/lang/String;Ljava/lang/String;)J", 0),
    Function2<String, String, Long> {
    override fun invoke(url: String, savePath: String): Long {
        return (this.receiver as PdJsNative).download(url, savePath)
    }
}
