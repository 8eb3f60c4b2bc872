/*
 * Turns getPendantViewSize on a bound JsViewApi into a no-argument function returning a V8Array.
 */
package com.misadex.ipspace.pd.jsapi.bridge

import com.eclipsesource.v8.V8Array
import kotlin.jvm.internal.FunctionReferenceImpl

internal class JsViewApiGetPendantViewSize(
    p: Any?,
) : Function0<V8Array>,
    FunctionReferenceImpl(
        0,
        p,
        JsViewApi::class.java,
        "getPendantViewSize",
        "getPendantViewSize()Lcom/eclipsesource/v8/V8Array;",
        0,
    ) {
    /**
     * The array comes straight from the receiver, and this wrapper neither copies nor releases it.
     */
    override operator fun invoke(): V8Array = (this.receiver as JsViewApi).getPendantViewSize()
}
