package com.misadex.ipspace.wallpaper.jsapi

import androidx.annotation.Keep
import logging.Logger3

/**
 * The script's global console: each method takes one string and logs it under the tag "WpConsole".
 */
@Keep
class Console {
    fun log(message: String) {
        Logger3.d(TAG, message)
    }

    fun info(message: String) {
        Logger3.i(TAG, message)
    }

    fun warn(message: String) {
        Logger3.w(TAG, message)
    }

    fun error(message: String) {
        Logger3.e(TAG, message)
    }

    companion object {
        private const val TAG = "WpConsole"
    }
}
