/*
 * Wraps getAppScopeStorageDir of a bound receiver as a Function0<String> with reference metadata,
 * and the receiver is cast to PdJsNative on every call.
 */
package com.misadex.ipspace.pd.jsapi.bridge

import kotlin.jvm.internal.FunctionReferenceImpl

internal class GetAppScopeStorageDirRef(receiver: Any?) : FunctionReferenceImpl(
    0,
    receiver,
    PdJsNative::class.java,
    "getAppScopeStorageDir",
    "getAppScopeStorageDir()Ljava/lang/String;",
    0
), Function0<String> {
    override fun invoke(): String {
        return (this.receiver as PdJsNative).getAppScopeStorageDir()
    }
}
