package app.wallpaper

import com.wx.desktop.common.util.SpUtils

/**
 * What a process knows of the live wallpaper (held by the app context, `getWallpaperState()`): whether it
 * is visible (set by the wallpaper engine, or in the main process by the wallpaper's IPC action 1), its
 * launch, the role it shows, and when its switch last turned on or off.
 */
class WallpaperState {
    @Volatile
    private var visible = false

    fun isVisible(): Boolean = visible

    fun setVisible(visible: Boolean) {
        this.visible = visible
    }

    /** The wallpaper process started: the switch is on. */
    fun onLaunch() {
        setWallpaperSwitch(true)
    }

    /** The role the wallpaper shows (read back by `IWallpaperApi.getWallpaperRoleId`). */
    fun setRole(roleId: Int) {
        SpUtils.setWallpaperStartRoleId(roleId)
    }

    /** The wallpaper was turned on or off: stamps the switch time; off also means not visible. */
    fun setWallpaperSwitch(on: Boolean) {
        if (!on) {
            visible = false
        }
        SpUtils.setWallpaperSwitchUpdated(System.currentTimeMillis())
    }
}
