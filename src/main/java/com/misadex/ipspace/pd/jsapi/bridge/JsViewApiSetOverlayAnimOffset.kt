/*
 * Adapts setOverlayAnimOffset on a bound JsViewApi to a function of three Ints that returns
 * nothing.
 */
package com.misadex.ipspace.pd.jsapi.bridge

import kotlin.jvm.internal.FunctionReferenceImpl

internal class JsViewApiSetOverlayAnimOffset(
    p: Any?,
) : Function3<Int, Int, Int, Unit>,
    FunctionReferenceImpl(
        3,
        p,
        JsViewApi::class.java,
        "setOverlayAnimOffset",
        "setOverlayAnimOffset(III)V",
        0,
    ) {
    /**
     * The three Ints keep their positions, with no conversion or bounds check here.
     */
    override operator fun invoke(
        p1: Int,
        p2: Int,
        p3: Int,
    ) {
        (this.receiver as JsViewApi).setOverlayAnimOffset(p1, p2, p3)
    }
}
