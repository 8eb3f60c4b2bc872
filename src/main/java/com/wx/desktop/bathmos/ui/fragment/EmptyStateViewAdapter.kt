/*
 * Supplies a WebPageListener whose every lifecycle, page and attach callback does nothing, so
 * subclasses override only the hooks they need; WebPlusFragment returns it as its default state
 * view adapter.
 */
package com.wx.desktop.bathmos.ui.fragment

import android.os.Bundle
import android.view.ViewGroup
import com.tencent.smtt.sdk.WebView

open class EmptyStateViewAdapter : WebPageListener {

    override fun onDestroy() {
    }

    override fun onPause() {
    }

    override fun onResume() {
    }

    override fun onStart() {
    }

    override fun onSaveInstanceState(outState: Bundle) {
    }

    override fun onPageFinished() {
    }

    override fun onPageStarted(webView: WebView, url: String) {
    }

    override fun onReceivedError(url: String, errorCode: Int, description: CharSequence) {
    }

    override fun attachView(layer: ViewGroup, bundle: Bundle?) {
    }


}
