/*
 * Handles page-load events, passing start, commit, finish and error events to a WebPageListener
 * and leaving HTTP and SSL errors, request interception and navigation to WebClientCallbacks.
 * Failed video loads are logged and dropped, while connection failures also start a background
 * network check. SSL errors always cancel the load before the callbacks are told.
 */
package com.wx.desktop.bathmos.ui.webview

import android.content.Intent
import android.graphics.Bitmap

import androidx.core.content.ContextCompat

import com.tencent.smtt.export.external.interfaces.SslError
import com.tencent.smtt.export.external.interfaces.SslErrorHandler
import com.tencent.smtt.export.external.interfaces.WebResourceError
import com.tencent.smtt.export.external.interfaces.WebResourceRequest
import com.tencent.smtt.export.external.interfaces.WebResourceResponse
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import com.wx.desktop.bathmos.ui.fragment.WebClientCallbacks
import com.wx.desktop.bathmos.ui.fragment.WebPageListener
import com.wx.desktop.core.util.ContextUtil

import app.util.NetworkDiagnosticTool

import kotlinx.coroutines.launch

import logging.Logger3

class WebViewPlusClient(
    private val stateViewAdapter: WebPageListener,
    private val webHandle: WebClientCallbacks
) : WebViewClient() {

    //网页页面开始加载的时候
    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        stateViewAdapter.onStart()
    }

    /**
     * The page commit reaches the listener as onPageStarted, while the earlier onPageStarted
     * callback reaches it as onStart.
     */
    override fun onPageCommitVisible(view: WebView, url: String) {
        super.onPageCommitVisible(view, url)
        stateViewAdapter.onPageStarted(view, url)
    }

    //网页加载结束的时候
    override fun onPageFinished(view: WebView, url: String) {
        super.onPageFinished(view, url)
        stateViewAdapter.onPageFinished()
    }

    //网页访问出错的时候
    override fun onReceivedError(view: WebView, request: WebResourceRequest?, error: WebResourceError) {
        super.onReceivedError(view, request, error)
        val requestUrl = request?.url
        val urlStr = requestUrl.toString()
        // Any URL text that has mp4 or webm after at least one character matches, e.g.
        // ".../clip.mp4?v=2". Such errors are logged and return early, so the listener never sees
        // them.
        if (Regex(".(mp4|webm)[?\\w+]*").containsMatchIn(urlStr)) {
            Logger3.e(TAG, "onReceivedError IGNORED url =$requestUrl, errorCode=${error.errorCode}, description=${error.description}")
            return
        } else {
            Logger3.error(TAG, "onReceivedError request=$request, url =$requestUrl")
        }
        // -6: connection failed, -1: unknown error
        if (error.errorCode == -6 || error.errorCode == -1) {
            // The diagnosis runs only when a logger is set up. It is launched in the app scope, so
            // the listener below is told without waiting for it.
            if (logging.LogCenter.getLogger() != null) {
                ContextUtil.getInitializer().getScope().launch {
                    val rsp1 = NetworkDiagnosticTool.diagnoseNetwork("http://www.163.com")
                    val rsp2 = NetworkDiagnosticTool.diagnoseNetwork("https://all-res.resapp.example/v1/web/index.html")
                    // The runtime counts as fine when the first probe answers 2xx and the second
                    // does not. For example, codes 200 and 503 give 2 and 5, so the issue is
                    // reported, while 200 and 200 are only logged.
                    var isRuntimeOk = rsp1.first / 100 == 2 && rsp2.first / 100 != 2
                    if (isRuntimeOk) {
                        Logger3.issueReporter.reportIssue("163ok, resapp rsp: $rsp2, weberr:$error, url=$requestUrl")
                    } else {
                        Logger3.d(TAG, "onReceivedError: $requestUrl, and 163 response = $rsp1")
                    }
                }
            }
        }
        stateViewAdapter.onReceivedError(requestUrl.toString(), error.errorCode, error.description)
    }

    //网页访问服务端出错的时候,当页面加载,返回HTTP错误时
    override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
        super.onReceivedHttpError(view, request, errorResponse)
        Logger3.w(TAG, "onReceivedHttpError request?=$request, url=${request?.url}")
        webHandle.onReceivedHttpError(view, request, errorResponse)
    }

    //SSL出错的时候
    override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
        super.onReceivedSslError(view, handler, error)
        // Cancelling stops the load over the untrusted connection; webHandle is notified
        // afterwards.
        handler?.cancel()//break website load, Connection is not trusted
        Logger3.w(TAG, "onReceivedSslError $error")
        webHandle.onReceivedSslError(handler, error)
    }

    override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest?): WebResourceResponse? {
        // The callbacks get the first chance to supply a response; null falls back to the default
        // handling.
        return webHandle.shouldInterceptRequest(view, request) ?: super.shouldInterceptRequest(view, request)
    }

    //屏蔽东西
    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest?): Boolean {
        val url = request?.url
        // Without a URL, returning false lets the web view load normally.
        if (url == null) {
            return false
        }
        val context = view.context
        Logger3.i(TAG, "shouldOverrideUrlLoading $url")
        val urlStr = url.toString()
        //拦截非网页协议

        if (urlStr.startsWith("tel:")) {//拨打电话
            val it = Intent(Intent.ACTION_DIAL)
            it.data = url
            ContextCompat.startActivity(context, it, null)
            return true
        }

        return webHandle.shouldOverrideUrlLoading(view, request)
    }

    companion object {
        private const val TAG = "WebViewPlusClient"
    }
}
