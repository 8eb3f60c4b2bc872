/*
 * Connects this screen's lifecycle to the page in the hosted WebView. callJS and callJSWithCode
 * build a `javascript:` call and run it with evaluateJavascript, moving the call onto the view's
 * own queue when invoked off the main thread. onCreate builds the UserWebInterface that
 * attachJsInterface exposes to page scripts, and onDestroy releases it. Because that field is
 * lateinit, onCreate must run before either of those methods. onResume and onStop flip the app
 * background flag on AppContainer and tell the page EnterForeground or EnterBackground.
 */
package com.wx.desktop.bathmos.logic.observer

import android.os.Looper
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.tencent.smtt.sdk.WebView
import com.wx.desktop.bathmos.logic.vm.SessionViewModel
import com.wx.desktop.bathmos.ui.fragment.WebFragmentHost
import com.wx.desktop.bathmos.ui.webview.UserWebInterface
import com.wx.desktop.common.util.ScreenDataManager
import com.wx.desktop.core.util.ContextUtil
import org.json.JSONException
import org.json.JSONObject
import logging.Logger
import container.AppContainer
import app.AppContext

/**
 * 与前端js的通信相关逻辑
 *
 */
class BathMosJsObserver(
    private val fragment: WebFragmentHost, private val sessionViewModel: SessionViewModel,
    private val url: String
) : DefaultLifecycleObserver, JsBridge {

    /**
     * Created on first use, so AppContainer.get() is not called before this observer first
     * needs it.
     */
    private val mBathProvider: AppContainer by lazy {
        AppContainer.get()
    }

    private val app: AppContext by lazy {
        ContextUtil.getInitializer()
    }

    /**
     * Assigned only in onCreate, so calling attachJsInterface or onDestroy before onCreate throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var webInterface: UserWebInterface

    private var resumed = false

    private fun callJsMethodWithInt(view: WebView, jsMethod: String, code: Int) {
        // The code is inlined as a numeric literal, so jsMethod "onResult" with code 3 evaluates
        // `javascript:onResult(3)`. The null callback discards any return value.
        view.evaluateJavascript("javascript:$jsMethod($code)", null)
    }

    override fun callJSWithCode(jsMethod: String, code: Int) {
        try {
            fragment.webView?.let {
                // Off the main thread the call is posted to the view's queue. On the main thread
                // it runs at once.
                if (Thread.currentThread() != Looper.getMainLooper().thread) {
                    it.post {
                        callJsMethodWithInt(it, jsMethod, code)
                    }
                } else {
                    callJsMethodWithInt(it, jsMethod, code)
                }
            }
        } catch (t: Throwable) {
            Logger.e(TAG, "callJS: $jsMethod", t)
        }
    }

    override fun callJS(jsMethod: String, params: String?, isShowToast: Boolean) {
        try {
            // isShowToast only decides whether the call is logged here.
            if (isShowToast) {
                Logger.i(TAG, "callJS method:$jsMethod, param:$params")
            }

            fragment.webView?.let {
                if (Thread.currentThread() != Looper.getMainLooper().thread) {
                    it.post {
                        callJsMethod(it, jsMethod, params)
                    }
                } else {
                    callJsMethod(it, jsMethod, params)
                }
            }
        } catch (t: Throwable) {
            Logger.e(TAG, "callJS: $jsMethod", t)
        }
    }

    private fun callJsMethod(view: WebView, jsMethod: String, param: String?) {
        val jsStr = if (param == null) {
            "javascript:$jsMethod()"
        } else {
            // 转义后作为js单引号字符串传入，避免参数内容被当作脚本执行
            val escapedParam = param.replace("\\", "\\\\").replace("'", "\\'")
            "javascript:$jsMethod('$escapedParam')"
        }
        view.evaluateJavascript(jsStr, null)
    }

    fun attachJsInterface() {
        fragment.webView?.let {
            // Page scripts reach the interface under the name "jsHelper". This does nothing while
            // the fragment has no WebView.
            it.addJavascriptInterface(webInterface, "jsHelper")
        }
    }

    /**
     * 第三方其他渠道分享后进入APP
     */
    fun notifyExternalMessage() {

        Logger.i(TAG, " onExternalMessage ")

        // With no referer, nothing is sent.
        sessionViewModel.referer?.let { referer ->
            val result = JSONObject()
            try {
                result.put("method", "deeplink")
                // If referer is not valid JSON, the error is logged and the message still goes out
                // holding only "method".
                result.put("params", JSONObject(referer))
            } catch (e: JSONException) {
                Logger.e(TAG, "ERROR onExternalMessage: jsonException e = ${e.message}")
            }
            callJS("onWebviewMessage", result.toString())
        }
    }

    override fun onCreate(owner: LifecycleOwner) {
        Logger.i(TAG, ", onCreate")
        webInterface = UserWebInterface(app, this, fragment, sessionViewModel)
    }

    override fun onDestroy(owner: LifecycleOwner) {
        Logger.i(TAG, ", onDestroy")
        webInterface.destroy()
    }

    override fun onResume(owner: LifecycleOwner) {
        Logger.d(TAG, "onResume: onResume")
        resumed = true
        // Set to true here and to false in onStop.
        mBathProvider.updateAppBackground(true)

        ScreenDataManager.getInstance()
        val result = JSONObject()
        // Each EnterForeground call carries {"callBackLoginPage":false}.
        result.put("callBackLoginPage", false)
        callJS("EnterForeground", result.toString())
    }

    override fun onStop(owner: LifecycleOwner) {
        super.onStop(owner)
        Logger.i(TAG, ", onStop")
        resumed = false
        mBathProvider.updateAppBackground(false)

        // No params, so the page runs `javascript:EnterBackground()`.
        callJS("EnterBackground")
    }

    companion object {
        private const val TAG = "BathMosJsObserver"
    }
}
