/*
 * Logs any error thrown while setting the account status under the wallpaper actor's tag, and
 * swallows it without rethrowing.
 */
package com.wx.support.actor

import logging.Logger2

/**
 * 出错时处理方法
 *
 */
object AccountStatusErrorHandler : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        Logger2.e(WallpaperApiActorImpl.TAG, "setAccountStatus e", error)
    }
}
