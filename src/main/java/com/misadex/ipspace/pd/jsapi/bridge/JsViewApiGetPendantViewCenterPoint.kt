/*
 * Wraps getPendantViewCenterPoint of a bound JsViewApi as a no-argument function returning a
 * String.
 */
package com.misadex.ipspace.pd.jsapi.bridge

import kotlin.jvm.internal.FunctionReferenceImpl

internal class JsViewApiGetPendantViewCenterPoint(
    p: Any?,
) : Function0<String>,
    FunctionReferenceImpl(
        0,
        p,
        JsViewApi::class.java,
        "getPendantViewCenterPoint",
        "getPendantViewCenterPoint()Ljava/lang/String;",
        0,
    ) {
    /**
     * The String is passed back exactly as the receiver formats it.
     */
    override operator fun invoke(): String = (this.receiver as JsViewApi).getPendantViewCenterPoint()
}
