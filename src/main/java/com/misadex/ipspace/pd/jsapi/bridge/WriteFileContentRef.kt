/*
 * Bound two-argument reference to PdJsNative.writeFileContent; invoke casts the receiver to
 * PdJsNative, forwards path and content, and returns its Boolean success flag.
 */
package com.misadex.ipspace.pd.jsapi.bridge

import kotlin.jvm.internal.FunctionReferenceImpl

private class WriteFileContentRef(boundReceiver: Any?) :
    FunctionReferenceImpl(2, boundReceiver, PdJsNative::class.java, "writeFileContent", "writeFileContent(Ljava/lang/String;Ljava/lang/String;)Z", 0),
    Function2<String, String, Boolean> {
    override fun invoke(path: String, content: String): Boolean {
        return (this.receiver as PdJsNative).writeFileContent(path, content)
    }
}
