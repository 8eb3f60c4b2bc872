/*
 * Wraps getAppVersionCode as a Function0<Int> reference, and the receiver's type is checked by a
 * cast at each invoke, not at construction.
 */
package com.misadex.ipspace.pd.jsapi.bridge

import kotlin.jvm.internal.FunctionReferenceImpl

internal class GetAppVersionCodeRef(receiver: Any?) : FunctionReferenceImpl(
    0,
    receiver,
    PdJsNative::class.java,
    "getAppVersionCode",
    "getAppVersionCode()I",
    0
), Function0<Int> {
    override fun invoke(): Int {
        return (this.receiver as PdJsNative).getAppVersionCode()
    }
}
