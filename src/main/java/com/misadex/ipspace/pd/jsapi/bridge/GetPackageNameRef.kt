/*
 * Wraps getPackageName of a bound receiver as a Function0<String> reference, and each invoke casts
 * the receiver to PdJsNative and returns its result.
 */
package com.misadex.ipspace.pd.jsapi.bridge

import kotlin.jvm.internal.FunctionReferenceImpl

internal class GetPackageNameRef(receiver: Any?) : FunctionReferenceImpl(
    0,
    receiver,
    PdJsNative::class.java,
    "getPackageName",
    "getPackageName()Ljava/lang/String;",
    0
), Function0<String> {
    override fun invoke(): String {
        return (this.receiver as PdJsNative).getPackageName()
    }
}
