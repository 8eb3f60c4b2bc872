package com.wx.desktop.bathmos.js

import w1.Logger

/**
 * Error handler for showing the video preview; only logs, never rethrows.
 */
object VideoPreviewErrorLogger : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        Logger.e("webinterface", "onError: showVideoPreview ", error)
    }
}
