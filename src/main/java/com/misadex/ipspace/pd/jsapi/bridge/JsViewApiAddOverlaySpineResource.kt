/*
 * Wraps a bound JsViewApi as a three-argument function that passes a String, Int and String, in
 * that order, to addOverlaySpineResource and returns its Boolean.
 */
package com.misadex.ipspace.pd.jsapi.bridge

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * The arity and JVM descriptor given to FunctionReferenceImpl describe the target method and must
 * match it.
 */
internal class JsViewApiAddOverlaySpineResource(
    p: Any?,
) : Function3<String, Int, String, Boolean>,
    FunctionReferenceImpl(
        3,
        p,
        JsViewApi::class.java,
        "addOverlaySpineResource",
        "addOverlaySpineResource(Ljava/lang/String;ILjava/lang/String;)Z",
        0,
    ) {
    override operator fun invoke(
        p1: String,
        p2: Int,
        p3: String,
    ): Boolean = (this.receiver as JsViewApi).addOverlaySpineResource(p1, p2, p3)
}
