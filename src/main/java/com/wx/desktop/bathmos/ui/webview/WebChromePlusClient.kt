/*
 * Turns the web page's JavaScript console output into logging, issue reports and reloads, and
 * forwards load progress to the WebViewActions it is built with. Each console message goes through
 * every substring test in turn, so one message can be logged, reported and cause a reload.
 */
package com.wx.desktop.bathmos.ui.webview

import com.tencent.smtt.export.external.interfaces.ConsoleMessage
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebView
import com.wx.desktop.bathmos.ui.fragment.WebViewActions

import logging.Logger3

import desktop.state.DesktopState

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class WebChromePlusClient(private val client: WebViewActions) : WebChromeClient() {

    companion object {
        private const val TAG = "WebChromePlusClient"
    }

    private var lastErrorMessage: String? = null
    /**
     * Set when this client is built; log lines written while the desktop is visible show the
     * milliseconds elapsed since then.
     */
    private val startTime = System.currentTimeMillis()
    override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
        consoleMessage.message()?.apply {
            if (contains("of null") || contains("of undefined")) {
                lastErrorMessage = "${SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.getDefault()).format(
                    Date()
                )} file:${consoleMessage.sourceId()} line:${consoleMessage.lineNumber()} msg:$this"
            }
            if (DesktopState.visible) {
                Logger3.d(TAG, "h5: $this, time is ${System.currentTimeMillis() - startTime}")
            }
            // Matching "propert" covers both "property" and "properties"; a read of undefined is
            // only reported and logged, with no reload.
            if (contains("onerror:Uncaught TypeError: Cannot read propert") && contains("of undefined")) {
                Logger3.issueReporter.report("H5 NPE UNDEFINED sourceId=${consoleMessage.sourceId()}, line:${consoleMessage.lineNumber()}, $this", null, "H5")
                Logger3.e(TAG, "H5 NPE UNDEFINED sourceId=${consoleMessage.sourceId()}, line:${consoleMessage.lineNumber()}, $this")
            }
            // A read of null is reported and then the page is reloaded through client, so every
            // such console line triggers one reload.
            if (contains("onerror:Uncaught TypeError: Cannot read propert") && contains("of null")) {
                Logger3.issueReporter.report("H5 NPE sourceId=${consoleMessage.sourceId()}, line:${consoleMessage.lineNumber()}, $this", null, "H5")
                Logger3.error(TAG, "onConsoleMessage: h5 internal error, reload..")
                client.reload()
            }
        } ?: Logger3.e(TAG, "h5: msg=${consoleMessage.sourceId()},line=${consoleMessage.lineNumber()}")
        return true
    }

    override fun onProgressChanged(view: WebView, newProgress: Int) {
        client.setProgress(newProgress)
    }

    override fun onReceivedTitle(view: WebView, title: String) {
        client.loadUrl(title)
    }
}
