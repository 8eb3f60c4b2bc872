/*
 * Binds getFoldersFileListSize of one PdJsNative as a String-to-Int function and returns its
 * result unchanged.
 */
package com.misadex.ipspace.pd.jsapi.bridge

/** 包装类：PdJsNative::getFoldersFileListSize → (String) -> Int */
internal class GetFoldersFileListSizeRef(val receiver: PdJsNative) : (String) -> Int {
    override fun invoke(p1: String): Int {
        return receiver.getFoldersFileListSize(p1)
    }
}
