/*
 * Logs an error raised while showing the video preview, including the throwable.
 */
package com.wx.desktop.bathmos.js

import logging.Logger

object VideoPreviewErrorLogger : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        Logger.e("webinterface", "onError: showVideoPreview ", error)
    }
}
