/*
 * Wraps checkAnimationExists of a bound JsViewApi as a String-to-Boolean function.
 */
package com.misadex.ipspace.pd.jsapi.bridge

import kotlin.jvm.internal.FunctionReferenceImpl

internal class JsViewApiCheckAnimationExists(
    p: Any?,
) : Function1<String, Boolean>,
    FunctionReferenceImpl(
        1,
        p,
        JsViewApi::class.java,
        "checkAnimationExists",
        "checkAnimationExists(Ljava/lang/String;)Z",
        0,
    ) {
    /**
     * Returns exactly what the method answers for the given String, with no caching or checks of
     * its own.
     */
    override operator fun invoke(p1: String): Boolean = (this.receiver as JsViewApi).checkAnimationExists(p1)
}
