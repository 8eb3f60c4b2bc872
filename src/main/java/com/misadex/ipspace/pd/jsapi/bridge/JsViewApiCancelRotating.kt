/*
 * Turns cancelRotating on a bound JsViewApi into a no-argument function value that returns
 * nothing.
 */
package com.misadex.ipspace.pd.jsapi.bridge

import kotlin.jvm.internal.FunctionReferenceImpl

internal class JsViewApiCancelRotating(
    p: Any?,
) : Function0<Unit>,
    FunctionReferenceImpl(
        0,
        p,
        JsViewApi::class.java,
        "cancelRotating",
        "cancelRotating()V",
        0,
    ) {
    /**
     * The receiver is cast at call time, not at construction, so a wrong receiver surfaces only
     * here.
     */
    override operator fun invoke() {
        (this.receiver as JsViewApi).cancelRotating()
    }
}
