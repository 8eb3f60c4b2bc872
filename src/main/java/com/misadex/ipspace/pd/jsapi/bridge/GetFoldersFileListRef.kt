/*
 * Binds getFoldersFileList of one PdJsNative as a String-to-V8Array function and returns the array
 * unchanged.
 */
package com.misadex.ipspace.pd.jsapi.bridge

import com.eclipsesource.v8.V8Array

/** 包装类：PdJsNative::getFoldersFileList → (String) -> V8Array */
internal class GetFoldersFileListRef(val receiver: PdJsNative) : (String) -> V8Array {
    override fun invoke(p1: String): V8Array {
        return receiver.getFoldersFileList(p1)
    }
}
