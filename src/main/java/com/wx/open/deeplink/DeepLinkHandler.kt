/*
 * Reads deep-link parameters from the hosting activity's intent and writes them back as extras for
 * later readers of that intent. processIntent stops at the first missing intent, URI or path and
 * reports it through the OpenListener error callback. Otherwise it stores swl, records the
 * referrer and whether another app launched the activity, and logs whether the theme-store plugin
 * is supported.
 */
package com.wx.open.deeplink

import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import androidx.fragment.app.FragmentActivity
import com.heytap.widget.desktop.diff.api.IOppoThemeStorePluginProvider
import com.wx.desktop.common.util.IntentDataUtil
import opening.OpenListener
import logging.Logger3

/**
 * 解析深度链接的启动参数并写回intent
 */
open class DeepLinkHandler(private val activity: FragmentActivity, private val callback: OpenListener) {
    /**
     * Stays null until processIntent passes all its checks; after that it holds the "_SWL_" query
     * value, or "-1" when that parameter is absent.
     */
    var swl: String? = null
        private set

    private val diffProvider: IOppoThemeStorePluginProvider by lazy {
        IOppoThemeStorePluginProvider.get()
    }

    fun processIntent() {
        val intent = activity.intent
        if (intent == null) {
            reportError("onCreate intent is null")
            return
        }
        val uri = intent.data
        if (uri == null) {
            reportError("onCreate uri is null")
            return
        }
        if (TextUtils.isEmpty(uri.path)) {
            reportError("onCreate path is null")
            return
        }
        swl = uri.getQueryParameter("_SWL_")
        swl = swl ?: "-1"
        val referer = IntentDataUtil.getReferrerFromIntent(intent)
        // Any referrer value that differs from "lockscreen_pendant" counts as a launch by another
        // app.
        val isLaunchByOtherApp = PENDANT_REFERER != referer
        intent.putExtra("swl", swl)
        intent.putExtra("referer", referer)
        intent.putExtra("isLaunchByOtherApp", isLaunchByOtherApp)

        // Only logged here; the result does not change the extras or control flow.
        val isAllowTheme = diffProvider.isSupported()

        Logger3.i(TAG, "uri is $uri,swl is $swl,isAllowTheme is $isAllowTheme")
    }

    private fun reportError(errMsg: String) {
        callback.onError(errMsg)
    }

    companion object {
        private const val TAG = "DeepLinkHandler"
        const val PENDANT_REFERER = "lockscreen_pendant"
    }
}
