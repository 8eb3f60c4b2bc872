/*
 * Exposes setIsScale of a bound JsViewApi as a one-Boolean function with no result.
 */
package com.misadex.ipspace.pd.jsapi.bridge

import kotlin.jvm.internal.FunctionReferenceImpl

internal class JsViewApiSetIsScale(
    p: Any?,
) : Function1<Boolean, Unit>,
    FunctionReferenceImpl(
        1,
        p,
        JsViewApi::class.java,
        "setIsScale",
        "setIsScale(Z)V",
        0,
    ) {
    /**
     * The flag is handed to the cast receiver unchanged.
     */
    override operator fun invoke(p1: Boolean) {
        (this.receiver as JsViewApi).setIsScale(p1)
    }
}
