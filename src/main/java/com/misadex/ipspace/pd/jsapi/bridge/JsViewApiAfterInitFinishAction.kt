/*
 * Exposes afterInitFinishAction of a bound JsViewApi as a no-argument function value that callers
 * can hold and invoke later.
 */
package com.misadex.ipspace.pd.jsapi.bridge

import kotlin.jvm.internal.FunctionReferenceImpl

internal class JsViewApiAfterInitFinishAction(
    p: Any?,
) : Function0<Unit>,
    FunctionReferenceImpl(
        0,
        p,
        JsViewApi::class.java,
        "afterInitFinishAction",
        "afterInitFinishAction()V",
        0,
    ) {
    /**
     * The stored receiver is cast on every call, so a non-JsViewApi receiver fails here.
     */
    override operator fun invoke() {
        (this.receiver as JsViewApi).afterInitFinishAction()
    }
}
