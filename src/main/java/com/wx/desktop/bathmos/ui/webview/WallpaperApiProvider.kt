/*
 * Supplies the wallpaper API by calling IWallpaperApi.get() each time it is invoked.
 */
package com.wx.desktop.bathmos.ui.webview

import com.wx.desktop.api.wallpaper.IWallpaperApi

// Lazy initializer of BathMosWebInterface.wallpaperApi.
internal object WallpaperApiProvider : Function0<IWallpaperApi> {
    override fun invoke(): IWallpaperApi {
        return IWallpaperApi.get()
    }
}
