/*
 * Wraps isOverlayAnimationShowing of a bound JsViewApi as a no-argument function returning a
 * Boolean.
 */
package com.misadex.ipspace.pd.jsapi.bridge

import kotlin.jvm.internal.FunctionReferenceImpl

internal class JsViewApiIsOverlayAnimationShowing(
    p: Any?,
) : Function0<Boolean>,
    FunctionReferenceImpl(
        0,
        p,
        JsViewApi::class.java,
        "isOverlayAnimationShowing",
        "isOverlayAnimationShowing()Z",
        0,
    ) {
    /**
     * The answer is taken live from the receiver on every invocation.
     */
    override operator fun invoke(): Boolean = (this.receiver as JsViewApi).isOverlayAnimationShowing()
}
