/*
 * Links the BathMos web fragment's WebView to the page's JavaScript across the screen's lifecycle.
 * onCreate builds the UserWebInterface, which attachWebInterface then exposes to the page as
 * "jsHelper", so that order is required. callJs turns a method name and an optional string into a
 * javascript: call and runs it on the main thread. Resume and stop switch the BathMos provider on
 * and off and tell the page EnterForeground or EnterBackground. notifyExternalMessage forwards the
 * session referer to the page as a deeplink message.
 */
package com.wx.desktop.bathmos.observer

import android.os.Looper
import android.webkit.WebView
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.wx.desktop.api.bathmos.IBathmosApiProvider
import com.wx.desktop.bathmos.js.UserWebInterface
import com.wx.desktop.bathmos.vm.SessionViewModel
import com.wx.desktop.bathmos.web.BathWebFragment
import com.wx.desktop.core.util.ContextUtil
import logging.Logger3
import org.json.JSONException
import org.json.JSONObject
import usage.PhoneUsageReporter

internal class BathMosJsObserver(
    private val fragment: BathWebFragment,
    private val sessionViewModel: SessionViewModel,
    private val url: String
) : DefaultLifecycleObserver, BathJsApi {
    companion object {
        const val TAG = "BathMosJsObserver"
    }

    private lateinit var webInterface: UserWebInterface
    /**
     * Written on resume and stop to track whether the screen is in the foreground; it is not read
     * in this class.
     */
    private var foregrounded = false


    /**
     * Resolved on first use, which is the first resume.
     */
    private val mBathProvider by lazy {
        IBathmosApiProvider.FACTORY.resolve()
    }
    private val app by lazy {
        ContextUtil.getApp()
    }

    /**
     * Backslashes are escaped first, otherwise the backslashes added for quotes would be doubled
     * again. For example, it's becomes fn('it\'s'). U+2028 and U+2029 are escaped because they can
     * end a JavaScript line.
     */
    private fun evaluateJavascript(
        webView: WebView,
        jsMethod: String,
        param: String?
    ) {
        // keep the parameter inside the single-quoted JS string literal
        val escaped = param?.replace("\\", "\\\\")?.replace("'", "\\'")
            ?.replace("\n", "\\n")?.replace("\r", "\\r")
            ?.replace("\u2028", "\\u2028")?.replace("\u2029", "\\u2029")
        // A null param produces a call with no arguments, such as javascript:EnterBackground().
        val jsLine =
            if (escaped == null) "javascript:$jsMethod()" else "javascript:$jsMethod('$escaped')"
        webView.evaluateJavascript(jsLine, null)
    }

    override fun callJs(jsMethod: String, param: String?, trace: Boolean) {
        if (trace) {
            Logger3.i(
                TAG,
                "callJS method:$jsMethod, param:$param"
            )
        }
        // If the fragment has no WebView, the call is dropped without logging.
        fragment.webView?.let {
            // WebView calls must run on the UI thread, so calls from other threads are posted to
            // it.
            if (Thread.currentThread() != Looper.getMainLooper().thread) {
                it.post { evaluateJavascript(it, jsMethod, param) }
            } else {
                evaluateJavascript(it, jsMethod, param)
            }
        }
    }

    fun attachWebInterface() {
        fragment.webView?.addJavascriptInterface(webInterface, "jsHelper")
    }

    fun notifyExternalMessage() {
        Logger3.i(
            TAG,
            " onExternalMessage "
        )
        // The referer must itself be JSON. For example, {"page":"a"} is sent as
        // {"method":"deeplink","params":{"page":"a"}}.
        sessionViewModel.referer?.let {
            val passCtaPage = JSONObject()
            try {
                passCtaPage.put("method", "deeplink")
                passCtaPage.put("params", JSONObject(it))
            } catch (e: JSONException) {
                Logger3.e(
                    TAG,
                    "ERROR onExternalMessage: jsonException e = ${e.message}"
                )
            }
            callJs("onWebviewMessage", passCtaPage.toString())
        }
    }

    override fun onCreate(owner: LifecycleOwner) {
        Logger3.i(TAG, ", onCreate")
        webInterface = UserWebInterface(
            app,
            this,
            fragment,
            sessionViewModel
        )
    }

    override fun onDestroy(owner: LifecycleOwner) {
        Logger3.i(TAG, ", onDestroy")
        // Requires onCreate to have run, since webInterface is lateinit.
        webInterface.destroy()
    }

    override fun onResume(owner: LifecycleOwner) {
        foregrounded = true
        mBathProvider.setBathmosEnabled(true)
        PhoneUsageReporter().report()
        val obj = JSONObject()
        // callBackLoginPage is always false on an ordinary resume.
        obj.put("callBackLoginPage", false)
        callJs("EnterForeground", obj.toString())
    }

    override fun onStop(owner: LifecycleOwner) {
        super.onStop(owner)
        Logger3.i(TAG, ", onStop")
        foregrounded = false
        mBathProvider.setBathmosEnabled(false)
        callJs("EnterBackground")
    }
}
