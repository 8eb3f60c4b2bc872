/*
 * Exposes printPendantPosition of a bound JsViewApi as a no-argument function value.
 */
package com.misadex.ipspace.pd.jsapi.bridge

import kotlin.jvm.internal.FunctionReferenceImpl

internal class JsViewApiPrintPendantPosition(
    p: Any?,
) : Function0<Unit>,
    FunctionReferenceImpl(
        0,
        p,
        JsViewApi::class.java,
        "printPendantPosition",
        "printPendantPosition()V",
        0,
    ) {
    /**
     * Delegates to the cast receiver and returns Unit, so callers get nothing back.
     */
    override operator fun invoke() {
        (this.receiver as JsViewApi).printPendantPosition()
    }
}
