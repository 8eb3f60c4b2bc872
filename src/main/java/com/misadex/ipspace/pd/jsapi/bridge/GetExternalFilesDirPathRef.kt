/*
 * Binds getExternalFilesDirPath of one PdJsNative, and its nullable String result passes through
 * unchanged.
 */
package com.misadex.ipspace.pd.jsapi.bridge

/** 包装类：PdJsNative::getExternalFilesDirPath → () -> String */
internal class GetExternalFilesDirPathRef(val receiver: PdJsNative) : () -> String? {
    override fun invoke(): String? = receiver.getExternalFilesDirPath()
}
