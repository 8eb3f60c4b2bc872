/*
 * Bound one-argument reference to PdJsNative.readFileContent; invoke casts the receiver to
 * PdJsNative and returns its string for the given path.
 */
package com.misadex.ipspace.pd.jsapi.bridge

import kotlin.jvm.internal.FunctionReferenceImpl

private class ReadFileContentRef(boundReceiver: Any?) :
    FunctionReferenceImpl(1, boundReceiver, PdJsNative::class.java, "readFileContent", "readFileContent(Ljava/lang/String;)Ljava/lang/String;", 0),
    Function1<String, String> {
    override fun invoke(path: String): String {
        return (this.receiver as PdJsNative).readFileContent(path)
    }
}
