/*
 * Exposes setScalingFactor of a bound JsViewApi as a function of one Double that returns nothing.
 */
package com.misadex.ipspace.pd.jsapi.bridge

import kotlin.jvm.internal.FunctionReferenceImpl

internal class JsViewApiSetScalingFactor(
    p: Any?,
) : Function1<Double, Unit>,
    FunctionReferenceImpl(
        1,
        p,
        JsViewApi::class.java,
        "setScalingFactor",
        "setScalingFactor(D)V",
        0,
    ) {
    /**
     * The factor reaches the receiver exactly as given.
     */
    override operator fun invoke(p1: Double) {
        (this.receiver as JsViewApi).setScalingFactor(p1)
    }
}
