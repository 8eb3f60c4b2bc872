package app.wallpaper

import app.AppContext

/**
 * The main process's reaction to the wallpaper coming into view (held by the app context,
 * `getWallpaperController()`): once enabled, each refresh runs the role-change plans that fell due
 * while the screen was off, so the wallpaper and pendant show the role of the moment.
 */
class WallpaperController(private val app: AppContext) {
    @Volatile
    private var enabled = false

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    fun refresh() {
        if (enabled) {
            app.getRoleChangeMgr().refresh()
        }
    }
}
