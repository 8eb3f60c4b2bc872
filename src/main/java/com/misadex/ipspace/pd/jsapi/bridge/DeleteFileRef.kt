/*
 * Binds deleteFile of one PdJsNative as a one-String function that returns its Boolean.
 */
package com.misadex.ipspace.pd.jsapi.bridge

/** 包装类：PdJsNative::deleteFile → (String) -> Boolean */
internal class DeleteFileRef(val receiver: PdJsNative) : (String) -> Boolean {
    override fun invoke(p1: String): Boolean {
        return receiver.deleteFile(p1)
    }
}
