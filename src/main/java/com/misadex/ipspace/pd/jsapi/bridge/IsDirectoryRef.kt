/*
 * Binds isDirectory of one PdJsNative as a String predicate and returns its Boolean unchanged.
 */
package com.misadex.ipspace.pd.jsapi.bridge

/** 包装类：PdJsNative::isDirectory → (String) -> Boolean */
internal class IsDirectoryRef(val receiver: PdJsNative) : (String) -> Boolean {
    override fun invoke(p1: String): Boolean {
        return receiver.isDirectory(p1)
    }
}
