/*
 * Bound zero-argument reference to PdJsNative.getSystemInfo; invoke casts the receiver to
 * PdJsNative and returns its string unchanged.
 */
package com.misadex.ipspace.pd.jsapi.bridge

import kotlin.jvm.internal.FunctionReferenceImpl

private class GetSystemInfoRef(boundReceiver: Any?) :
    FunctionReferenceImpl(0, boundReceiver, PdJsNative::class.java, "getSystemInfo", "getSystemInfo()Ljava/lang/String;", 0), Function0<String> {
    override fun invoke(): String {
        return (this.receiver as PdJsNative).getSystemInfo()
    }
}
