/*
 * Runs bind on the private API module with the application context on the IO dispatcher, and logs
 * any throwable instead of rethrowing it.
 */
package com.wx.desktop.bathmos.ui.webview

import com.wx.desktop.core.util.ContextUtil
import desktop.api.DesktopApiAdapter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import logging.Logger3

/**
 * 处理关闭来电功能。
 */
internal suspend fun canclePhoneCallTask(privateApiModule: DesktopApiAdapter?) {
    withContext(Dispatchers.IO) {
        try {
            // A null module skips the call.
            privateApiModule?.bind(ContextUtil.getContext())
        } catch (e: Throwable) {
            Logger3.e("webinterface", "canclePhoneCall: ", e)
        }
    }
}
