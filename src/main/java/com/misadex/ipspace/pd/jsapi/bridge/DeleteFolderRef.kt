/*
 * Binds deleteFolder of one PdJsNative as a one-String function and returns its Boolean unchanged.
 */
package com.misadex.ipspace.pd.jsapi.bridge

/** 包装类：PdJsNative::deleteFolder → (String) -> Boolean */
internal class DeleteFolderRef(val receiver: PdJsNative) : (String) -> Boolean {
    override fun invoke(p1: String): Boolean {
        return receiver.deleteFolder(p1)
    }
}
