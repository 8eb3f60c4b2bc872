/*
 * Presents setCurrentAnimationAndFacing of a bound JsViewApi as a function of an Int and a String.
 */
package com.misadex.ipspace.pd.jsapi.bridge

import kotlin.jvm.internal.FunctionReferenceImpl

internal class JsViewApiSetCurrentAnimationAndFacing(
    p: Any?,
) : Function2<Int, String, Unit>,
    FunctionReferenceImpl(
        2,
        p,
        JsViewApi::class.java,
        "setCurrentAnimationAndFacing",
        "setCurrentAnimationAndFacing(ILjava/lang/String;)V",
        0,
    ) {
    /**
     * The Int comes first and the String second, matching the method's parameter order.
     */
    override operator fun invoke(p1: Int, p2: String) {
        (this.receiver as JsViewApi).setCurrentAnimationAndFacing(p1, p2)
    }
}
