/*
 * Wraps getBuildModel as a zero-arity function reference whose six constructor values are the
 * arity, receiver, owner class, name, JVM descriptor and flags.
 */
package com.misadex.ipspace.pd.jsapi.bridge

import kotlin.jvm.internal.FunctionReferenceImpl

internal class GetBuildModelRef(receiver: Any?) : FunctionReferenceImpl(
    0,
    receiver,
    PdJsNative::class.java,
    "getBuildModel",
    "getBuildModel()Ljava/lang/String;",
    0
), Function0<String> {
    override fun invoke(): String {
        return (this.receiver as PdJsNative).getBuildModel()
    }
}
