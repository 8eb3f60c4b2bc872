/*
 * Adapts checkActivationBeforeDockingState on a bound JsViewApi to a one-Boolean function type.
 */
package com.misadex.ipspace.pd.jsapi.bridge

import kotlin.jvm.internal.FunctionReferenceImpl

internal class JsViewApiCheckActivationBeforeDockingState(
    p: Any?,
) : Function1<Boolean, Unit>,
    FunctionReferenceImpl(
        1,
        p,
        JsViewApi::class.java,
        "checkActivationBeforeDockingState",
        "checkActivationBeforeDockingState(Z)V",
        0,
    ) {
    /**
     * The flag is passed on unchanged, and the Unit result means any outcome stays inside
     * JsViewApi.
     */
    override operator fun invoke(p1: Boolean) {
        (this.receiver as JsViewApi).checkActivationBeforeDockingState(p1)
    }
}
