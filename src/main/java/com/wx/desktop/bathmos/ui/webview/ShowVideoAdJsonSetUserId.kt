package com.wx.desktop.bathmos.ui.webview

import ad.load.VideoAdService

/**
 * Body of the second coroutine launched by BathMosWebInterface.showVideoAd.
 */
internal inline fun VideoAdService.showVideoAdJsonSetUserId(id: String) {
    // Inline, so the call runs directly inside the launching coroutine.
    setUserId(id)
}
