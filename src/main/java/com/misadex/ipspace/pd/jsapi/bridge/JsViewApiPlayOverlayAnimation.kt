/*
 * Adapts playOverlayAnimation on a bound JsViewApi to a function of a String and two Ints.
 */
package com.misadex.ipspace.pd.jsapi.bridge

import kotlin.jvm.internal.FunctionReferenceImpl

internal class JsViewApiPlayOverlayAnimation(
    p: Any?,
) : Function3<String, Int, Int, Unit>,
    FunctionReferenceImpl(
        3,
        p,
        JsViewApi::class.java,
        "playOverlayAnimation",
        "playOverlayAnimation(Ljava/lang/String;II)V",
        0,
    ) {
    /**
     * Argument order is kept, so the String, first Int and second Int reach the method in the same
     * positions.
     */
    override operator fun invoke(
        p1: String,
        p2: Int,
        p3: Int,
    ) {
        (this.receiver as JsViewApi).playOverlayAnimation(p1, p2, p3)
    }
}
