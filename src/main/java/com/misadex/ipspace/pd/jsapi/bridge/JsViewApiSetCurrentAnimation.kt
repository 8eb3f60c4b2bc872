/*
 * Binds setCurrentAnimation on a JsViewApi instance as a function taking one non-null String.
 */
package com.misadex.ipspace.pd.jsapi.bridge

import kotlin.jvm.internal.FunctionReferenceImpl

internal class JsViewApiSetCurrentAnimation(
    p: Any?,
) : Function1<String, Unit>,
    FunctionReferenceImpl(
        1,
        p,
        JsViewApi::class.java,
        "setCurrentAnimation",
        "setCurrentAnimation(Ljava/lang/String;)V",
        0,
    ) {
    /**
     * The String goes to the receiver unchanged, and the function returns Unit.
     */
    override operator fun invoke(p1: String) {
        (this.receiver as JsViewApi).setCurrentAnimation(p1)
    }
}
