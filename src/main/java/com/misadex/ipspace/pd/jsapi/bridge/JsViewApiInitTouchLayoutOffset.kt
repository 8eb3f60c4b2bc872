/*
 * Exposes initTouchLayoutOffset of a bound JsViewApi as a no-argument function with no result.
 */
package com.misadex.ipspace.pd.jsapi.bridge

import kotlin.jvm.internal.FunctionReferenceImpl

internal class JsViewApiInitTouchLayoutOffset(
    p: Any?,
) : Function0<Unit>,
    FunctionReferenceImpl(
        0,
        p,
        JsViewApi::class.java,
        "initTouchLayoutOffset",
        "initTouchLayoutOffset()V",
        0,
    ) {
    /**
     * Casts the stored receiver and delegates; nothing else happens in this wrapper.
     */
    override operator fun invoke() {
        (this.receiver as JsViewApi).initTouchLayoutOffset()
    }
}
