package com.misadex.ipspace.wallpaper

/** Which live wallpaper the app sets: the config-driven one (render mode) or the script one. */
object WallpaperConfig {
    val isRenderMode: Boolean
        get() = WallpaperUtils.isJavaWallpaper()
}
