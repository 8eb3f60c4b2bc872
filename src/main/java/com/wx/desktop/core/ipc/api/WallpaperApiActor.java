package com.wx.desktop.core.ipc.api;

import app.ipc.IpcHandler;

/**
 * The wallpaper actor (id 3) of the main process: whether the live wallpaper is visible.
 */
public interface WallpaperApiActor extends IpcHandler {

    boolean isVisible();

    void setWallpaperVisible(boolean visible);
}
