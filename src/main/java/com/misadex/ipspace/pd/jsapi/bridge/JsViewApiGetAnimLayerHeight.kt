/*
 * Packages getAnimLayerHeight of a bound JsViewApi as a no-argument function that yields its Int
 * result directly.
 */
package com.misadex.ipspace.pd.jsapi.bridge

import kotlin.jvm.internal.FunctionReferenceImpl

internal class JsViewApiGetAnimLayerHeight(
    p: Any?,
) : Function0<Int>,
    FunctionReferenceImpl(
        0,
        p,
        JsViewApi::class.java,
        "getAnimLayerHeight",
        "getAnimLayerHeight()I",
        0,
    ) {
    /**
     * The value is read fresh from the receiver on each call.
     */
    override operator fun invoke(): Int = (this.receiver as JsViewApi).getAnimLayerHeight()
}
