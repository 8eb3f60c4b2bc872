/*
 * Wraps setRotateAngle of a bound JsViewApi as a function taking one Double.
 */
package com.misadex.ipspace.pd.jsapi.bridge

import kotlin.jvm.internal.FunctionReferenceImpl

internal class JsViewApiSetRotateAngle(
    p: Any?,
) : Function1<Double, Unit>,
    FunctionReferenceImpl(
        1,
        p,
        JsViewApi::class.java,
        "setRotateAngle",
        "setRotateAngle(D)V",
        0,
    ) {
    /**
     * The Double is passed on without rounding or range checks.
     */
    override operator fun invoke(p1: Double) {
        (this.receiver as JsViewApi).setRotateAngle(p1)
    }
}
