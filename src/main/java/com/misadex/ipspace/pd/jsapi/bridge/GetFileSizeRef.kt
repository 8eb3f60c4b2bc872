/*
 * Binds getFileSize of one PdJsNative as a String-to-Double function with the result unchanged.
 */
package com.misadex.ipspace.pd.jsapi.bridge

/** 包装类：PdJsNative::getFileSize → (String) -> Double */
internal class GetFileSizeRef(val receiver: PdJsNative) : (String) -> Double {
    override fun invoke(p1: String): Double {
        return receiver.getFileSize(p1)
    }
}
