/*
 * Wraps getAnimWindowParams of a bound JsViewApi as a no-argument function returning a J2V8
 * V8Array.
 */
package com.misadex.ipspace.pd.jsapi.bridge

import com.eclipsesource.v8.V8Array
import kotlin.jvm.internal.FunctionReferenceImpl

internal class JsViewApiGetAnimWindowParams(
    p: Any?,
) : Function0<V8Array>,
    FunctionReferenceImpl(
        0,
        p,
        JsViewApi::class.java,
        "getAnimWindowParams",
        "getAnimWindowParams()Lcom/eclipsesource/v8/V8Array;",
        0,
    ) {
    /**
     * The array the method builds is returned as is; this wrapper neither copies nor releases it.
     */
    override operator fun invoke(): V8Array = (this.receiver as JsViewApi).getAnimWindowParams()
}
