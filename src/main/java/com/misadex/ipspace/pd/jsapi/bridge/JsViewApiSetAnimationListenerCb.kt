/*
 * Wraps setAnimationListenerCb of a bound JsViewApi as a two-String function.
 */
package com.misadex.ipspace.pd.jsapi.bridge

import kotlin.jvm.internal.FunctionReferenceImpl

internal class JsViewApiSetAnimationListenerCb(
    p: Any?,
) : Function2<String?, String, Unit>,
    FunctionReferenceImpl(
        2,
        p,
        JsViewApi::class.java,
        "setAnimationListenerCb",
        "setAnimationListenerCb(Ljava/lang/String;Ljava/lang/String;)V",
        0,
    ) {
    /**
     * Only the first argument may be null and is passed through as null, while the second is
     * non-null.
     */
    override operator fun invoke(p1: String?, p2: String) {
        (this.receiver as JsViewApi).setAnimationListenerCb(p1, p2)
    }
}
