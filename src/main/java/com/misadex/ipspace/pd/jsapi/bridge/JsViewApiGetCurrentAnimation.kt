/*
 * Binds getCurrentAnimation on a JsViewApi instance as a no-argument function that returns a
 * String.
 */
package com.misadex.ipspace.pd.jsapi.bridge

import kotlin.jvm.internal.FunctionReferenceImpl

internal class JsViewApiGetCurrentAnimation(
    p: Any?,
) : Function0<String>,
    FunctionReferenceImpl(
        0,
        p,
        JsViewApi::class.java,
        "getCurrentAnimation",
        "getCurrentAnimation()Ljava/lang/String;",
        0,
    ) {
    /**
     * Each call asks the receiver again, so the result tracks its current state.
     */
    override operator fun invoke(): String = (this.receiver as JsViewApi).getCurrentAnimation()
}
