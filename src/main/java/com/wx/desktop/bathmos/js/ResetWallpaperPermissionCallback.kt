/*
 * Sends a boolean result to the page's checkResetWallpaperPermissionBack function as the string
 * "true" or "false".
 */
package com.wx.desktop.bathmos.js

class ResetWallpaperPermissionCallback(private val webInterface: BathMosWebInterface) :
    (Boolean) -> Unit {
    override fun invoke(result: Boolean) {
        webInterface.jsApi.callJs("checkResetWallpaperPermissionBack", result.toString())
    }
}
