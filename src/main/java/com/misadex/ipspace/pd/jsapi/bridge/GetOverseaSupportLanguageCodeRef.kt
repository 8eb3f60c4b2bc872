/*
 * Wraps getOverseaSupportLanguageCode as a Function0<String> reference on a bound receiver, where
 * the descriptor names the no-argument String method and each invoke casts the receiver to
 * PdJsNative.
 */
package com.misadex.ipspace.pd.jsapi.bridge

import kotlin.jvm.internal.FunctionReferenceImpl

internal class GetOverseaSupportLanguageCodeRef(receiver: Any?) : FunctionReferenceImpl(
    0,
    receiver,
    PdJsNative::class.java,
    "getOverseaSupportLanguageCode",
    "getOverseaSupportLanguageCode()Ljava/lang/String;",
    0
), Function0<String> {
    override fun invoke(): String {
        return (this.receiver as PdJsNative).getOverseaSupportLanguageCode()
    }
}
