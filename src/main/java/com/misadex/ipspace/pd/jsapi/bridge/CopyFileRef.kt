/*
 * Binds copyFile of one PdJsNative as a two-String function and returns its Boolean result
 * unchanged.
 */
package com.misadex.ipspace.pd.jsapi.bridge

/** 包装类：PdJsNative::copyFile → (String, String) -> Boolean */
internal class CopyFileRef(val receiver: PdJsNative) : (String, String) -> Boolean {
    override fun invoke(p1: String, p2: String): Boolean {
        return receiver.copyFile(p1, p2)
    }
}
