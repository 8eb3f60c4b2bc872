/*
 * Web view client for the main fragment that answers requests through the cache manager. It
 * reports SSL errors to the fragment as a "web_view_error" result with type 14 and code
 * "SSL,20005".
 */
package com.wx.desktop.bathmos.logic.observer

import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import com.tencent.smtt.export.external.interfaces.SslError
import com.tencent.smtt.export.external.interfaces.SslErrorHandler
import com.tencent.smtt.export.external.interfaces.WebResourceRequest
import com.tencent.smtt.export.external.interfaces.WebResourceResponse
import com.tencent.smtt.sdk.WebView
import com.wx.desktop.bathmos.data.cache.CacheManager
import com.wx.desktop.bathmos.ui.fragment.BathMosMainFragment
import com.wx.desktop.bathmos.ui.fragment.DefaultWebViewClient
import logging.Logger3

class WebClientObserver(
    private val fragment: BathMosMainFragment
) : DefaultWebViewClient() {
    override fun shouldInterceptRequest(
        webView: WebView?,
        webResourceRequest: WebResourceRequest?
    ): WebResourceResponse? {
        // Whatever the cache manager returns becomes the response; by WebViewClient convention,
        // null lets the web view fetch the resource itself.
        return CacheManager.getInstance().getResponse(webResourceRequest)
    }

    override fun onReceivedSslError(
        handler: SslErrorHandler?,
        error: SslError?
    ) {
        Logger3.Companion.i(TAG, " onReceivedSslError $error")
        // Unlike the load-error result in BathStateObserver, this bundle carries no "url" entry.
        fragment.setFragmentResult(
            "web_view_error", bundleOf(
                "result" to WebCodeError(14, "SSL,20005", "onReceivedSslError $error")
            )
        )
    }

    companion object {
        private const val TAG = "BathWebClientObserver"
    }
}
