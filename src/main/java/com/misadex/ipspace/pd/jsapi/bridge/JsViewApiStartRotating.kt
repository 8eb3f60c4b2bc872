/*
 * Adapts startRotating on a bound JsViewApi to a function of a String, a Boolean and a nullable
 * String.
 */
package com.misadex.ipspace.pd.jsapi.bridge

import kotlin.jvm.internal.FunctionReferenceImpl

internal class JsViewApiStartRotating(
    p: Any?,
) : Function3<String, Boolean, String?, Unit>,
    FunctionReferenceImpl(
        3,
        p,
        JsViewApi::class.java,
        "startRotating",
        "startRotating(Ljava/lang/String;ZLjava/lang/String;)V",
        0,
    ) {
    /**
     * Only the third argument may be null, and it is forwarded as is.
     */
    override operator fun invoke(
        p1: String,
        p2: Boolean,
        p3: String?,
    ) {
        (this.receiver as JsViewApi).startRotating(p1, p2, p3)
    }
}
