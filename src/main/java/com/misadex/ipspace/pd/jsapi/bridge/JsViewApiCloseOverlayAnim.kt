/*
 * Presents closeOverlayAnim of a bound JsViewApi as a function of one Int that returns nothing.
 */
package com.misadex.ipspace.pd.jsapi.bridge

import kotlin.jvm.internal.FunctionReferenceImpl

internal class JsViewApiCloseOverlayAnim(
    p: Any?,
) : Function1<Int, Unit>,
    FunctionReferenceImpl(
        1,
        p,
        JsViewApi::class.java,
        "closeOverlayAnim",
        "closeOverlayAnim(I)V",
        0,
    ) {
    /**
     * The Int is handed over untouched, with no range check here.
     */
    override operator fun invoke(p1: Int) {
        (this.receiver as JsViewApi).closeOverlayAnim(p1)
    }
}
