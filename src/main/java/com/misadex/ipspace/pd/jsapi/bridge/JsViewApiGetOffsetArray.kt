/*
 * Exposes getOffsetArray of a bound JsViewApi as a function from one String to a V8Array.
 */
package com.misadex.ipspace.pd.jsapi.bridge

import com.eclipsesource.v8.V8Array
import kotlin.jvm.internal.FunctionReferenceImpl

internal class JsViewApiGetOffsetArray(
    p: Any?,
) : Function1<String, V8Array>,
    FunctionReferenceImpl(
        1,
        p,
        JsViewApi::class.java,
        "getOffsetArray",
        "getOffsetArray(Ljava/lang/String;)Lcom/eclipsesource/v8/V8Array;",
        0,
    ) {
    /**
     * Forwards the String argument and returns the method's array unchanged; this wrapper neither
     * copies nor releases it.
     */
    override operator fun invoke(p1: String): V8Array = (this.receiver as JsViewApi).getOffsetArray(p1)
}
