/*
 * Passes each download result JSON to the named JS function; after the weakly held bridge is
 * collected, results are dropped.
 */
package com.wx.desktop.bathmos.ui.webview

import com.wx.desktop.bathmos.logic.observer.JsBridge
import java.lang.ref.WeakReference

/**
 * 文件下载回调。
 *
 * 通过 JS 回调报下载结果到 H5。
 */
internal class DownloadFileCallback(
        private val jsApiRef: WeakReference<JsBridge>,
        private val callback: String,
    ) : (String) -> Unit {
    override fun invoke(resultJson: String) {
        jsApiRef.get()?.callJS(callback, resultJson)
    }
}
