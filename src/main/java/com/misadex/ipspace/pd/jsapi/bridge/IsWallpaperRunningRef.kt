/*
 * Binds isWallpaperRunning of one PdJsNative as a no-argument Boolean function.
 */
package com.misadex.ipspace.pd.jsapi.bridge

/** 包装类：PdJsNative::isWallpaperRunning → () -> Boolean */
internal class IsWallpaperRunningRef(val receiver: PdJsNative) : () -> Boolean {
    override fun invoke(): Boolean = receiver.isWallpaperRunning()
}
