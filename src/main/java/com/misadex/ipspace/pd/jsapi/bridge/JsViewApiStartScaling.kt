/*
 * Wraps startScaling of a bound JsViewApi as a function of a non-null String and a nullable
 * String.
 */
package com.misadex.ipspace.pd.jsapi.bridge

import kotlin.jvm.internal.FunctionReferenceImpl

internal class JsViewApiStartScaling(
    p: Any?,
) : Function2<String, String?, Unit>,
    FunctionReferenceImpl(
        2,
        p,
        JsViewApi::class.java,
        "startScaling",
        "startScaling(Ljava/lang/String;Ljava/lang/String;)V",
        0,
    ) {
    /**
     * A null second argument is passed straight through to the method.
     */
    override operator fun invoke(p1: String, p2: String?) {
        (this.receiver as JsViewApi).startScaling(p1, p2)
    }
}
