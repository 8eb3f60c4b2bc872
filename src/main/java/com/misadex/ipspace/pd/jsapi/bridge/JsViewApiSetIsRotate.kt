/*
 * Wraps setIsRotate of a bound JsViewApi as a function of two Booleans that returns nothing.
 */
package com.misadex.ipspace.pd.jsapi.bridge

import kotlin.jvm.internal.FunctionReferenceImpl

internal class JsViewApiSetIsRotate(
    p: Any?,
) : Function2<Boolean, Boolean, Unit>,
    FunctionReferenceImpl(
        2,
        p,
        JsViewApi::class.java,
        "setIsRotate",
        "setIsRotate(ZZ)V",
        0,
    ) {
    /**
     * Both flags are forwarded in the order received.
     */
    override operator fun invoke(p1: Boolean, p2: Boolean) {
        (this.receiver as JsViewApi).setIsRotate(p1, p2)
    }
}
