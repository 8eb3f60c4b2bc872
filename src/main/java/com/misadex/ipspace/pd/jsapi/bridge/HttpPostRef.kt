/*
 * Wraps httpPost as a four-argument function reference on a bound receiver that is cast to
 * PdJsNative on each call.
 */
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
    /**
     * All four arguments must be non-null Strings in the order reqId, url, headers, paramsJson,
     * and any other value throws from its cast before httpPost runs.
     */
    override fun invoke(first: Any?, second: Any?, third: Any?, fourth: Any?) {
        invoke(first as String, second as String, third as String, fourth as String)
    }

    fun invoke(reqId: String, url: String, headers: String, paramsJson: String) {
        (this.receiver as PdJsNative).httpPost(reqId, url, headers, paramsJson)
    }
}
