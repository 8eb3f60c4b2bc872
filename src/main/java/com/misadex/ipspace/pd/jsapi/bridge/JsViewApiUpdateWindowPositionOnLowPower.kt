/*
 * Exposes updateWindowPositionOnLowPower of a bound JsViewApi as a no-argument function value that
 * returns nothing.
 */
package com.misadex.ipspace.pd.jsapi.bridge

import kotlin.jvm.internal.FunctionReferenceImpl

internal class JsViewApiUpdateWindowPositionOnLowPower(
    p: Any?,
) : Function0<Unit>,
    FunctionReferenceImpl(
        0,
        p,
        JsViewApi::class.java,
        "updateWindowPositionOnLowPower",
        "updateWindowPositionOnLowPower()V",
        0,
    ) {
    /**
     * Casts the stored receiver and delegates, so a receiver that is not a JsViewApi fails at call
     * time.
     */
    override operator fun invoke() {
        (this.receiver as JsViewApi).updateWindowPositionOnLowPower()
    }
}
