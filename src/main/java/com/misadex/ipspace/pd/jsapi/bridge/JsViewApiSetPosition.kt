/*
 * Turns setPosition on a bound JsViewApi into a function of two Ints that returns Unit.
 */
package com.misadex.ipspace.pd.jsapi.bridge

import kotlin.jvm.internal.FunctionReferenceImpl

internal class JsViewApiSetPosition(
    p: Any?,
) : Function2<Int, Int, Unit>,
    FunctionReferenceImpl(
        2,
        p,
        JsViewApi::class.java,
        "setPosition",
        "setPosition(II)V",
        0,
    ) {
    /**
     * The two Ints are forwarded in the order they arrive.
     */
    override operator fun invoke(p1: Int, p2: Int) {
        (this.receiver as JsViewApi).setPosition(p1, p2)
    }
}
