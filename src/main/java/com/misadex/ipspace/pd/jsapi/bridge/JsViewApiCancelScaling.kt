/*
 * Holds a JsViewApi receiver and, when invoked with no arguments, calls its cancelScaling and
 * returns Unit.
 */
package com.misadex.ipspace.pd.jsapi.bridge

import kotlin.jvm.internal.FunctionReferenceImpl

internal class JsViewApiCancelScaling(
    p: Any?,
) : Function0<Unit>,
    FunctionReferenceImpl(
        0,
        p,
        JsViewApi::class.java,
        "cancelScaling",
        "cancelScaling()V",
        0,
    ) {
    /**
     * Throws ClassCastException if the bound receiver is not a JsViewApi.
     */
    override operator fun invoke() {
        (this.receiver as JsViewApi).cancelScaling()
    }
}
