/*
 * No-op WebViewActions base; WebPlusFragment's default chrome listener, extended to override
 * single actions.
 */
package com.wx.desktop.bathmos.ui.fragment

open class EmptyWebChromeListener : WebViewActions {

    override fun setProgress(progress: Int) {
    }

    override fun loadUrl(title: String) {
    }

    override fun reload() {
    }
}
