/*
 * Logs any throwable from showing the video preview, under the webinterface tag.
 */
package com.wx.desktop.bathmos.ui.webview

import logging.Logger

val playVideoErrorHandler: (Throwable)->Unit = {
    Logger.instance.e("webinterface", "onError: showVideoPreview ", it)
}
