/*
 * Binds isFileExist of one PdJsNative as a String predicate and returns its Boolean unchanged.
 */
package com.misadex.ipspace.pd.jsapi.bridge

/** 包装类：PdJsNative::isFileExist → (String) -> Boolean */
internal class IsFileExistRef(val receiver: PdJsNative) : (String) -> Boolean {
    override fun invoke(p1: String): Boolean {
        return receiver.isFileExist(p1)
    }
}
