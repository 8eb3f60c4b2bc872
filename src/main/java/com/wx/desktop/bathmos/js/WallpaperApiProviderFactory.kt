/*
 * Returns the provider from IWallpaperApiProvider.get() each time it is invoked.
 */
package com.wx.desktop.bathmos.js

import com.wx.desktop.api.wallpaper.IWallpaperApiProvider

object WallpaperApiProviderFactory : () -> IWallpaperApiProvider {
    override fun invoke(): IWallpaperApiProvider {
        return IWallpaperApiProvider.get()
    }
}
