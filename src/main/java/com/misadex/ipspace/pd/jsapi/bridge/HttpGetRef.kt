/*
 * Bound three-argument reference to PdJsNative.httpGet; invoke casts the receiver to PdJsNative
 * and passes URL, param and callback straight through, returning nothing.
 */
package com.misadex.ipspace.pd.jsapi.bridge

import kotlin.jvm.internal.FunctionReferenceImpl

private class HttpGetRef(boundReceiver: Any?) :
    FunctionReferenceImpl(3, boundReceiver, PdJsNative::class.java, "httpGet", "httpGet(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)V", 0),
    Function3<String, String, String, Unit> {
    override fun invoke(url: String, param: String, callback: String) {
        (this.receiver as PdJsNative).httpGet(url, param, callback)
    }
}
