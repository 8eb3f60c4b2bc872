/*
 * Mutable holder for a role id and two running flags, printed together by toString. The wallpaper
 * flag can be read and written, and roleId can only be written.
 */
package app.service;

public final class AppServiceState {
    private boolean wallpaperIsRunning;
    private boolean pendantIsRunning;
    private int roleId;

    public final boolean getWallpaperIsRunning() {
        return wallpaperIsRunning;
    }

    public final void setRoleId(int value) {
        roleId = value;
    }

    public final void setWallpaperIsRunning(boolean value) {
        wallpaperIsRunning = value;
    }

    @Override
    public String toString() {
        return "AppServiceState(roleId=" + roleId + ",wallpaperIsRunning=" + wallpaperIsRunning + ", pendantIsRunning=" + pendantIsRunning + ")";
    }
}
