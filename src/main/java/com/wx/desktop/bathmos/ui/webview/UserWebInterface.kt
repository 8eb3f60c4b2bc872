/*
 * Exposes account operations to JavaScript running in a WebView and answers through jsApi.callJS
 * with the callback name the page passes in. The asynchronous methods start an AccountApi Single
 * on the io scheduler and observe it on the main thread. They register each subscription with
 * addDisposable and call back from onSuccess or onError. The referer comes from sessionViewModel,
 * or from IntentDataUtil's default when that is null. Two flags keep reqServerInfo and
 * deleteAccount from overlapping, and both callbacks clear them. Login failures go through
 * showLoginError, which logs a message and sends an empty string. getServerInfo instead moves to
 * the main thread and observes LiveData bound to the fragment's lifecycle.
 */
package com.wx.desktop.bathmos.ui.webview

import android.app.Activity
import android.text.TextUtils
import android.webkit.JavascriptInterface
import androidx.core.os.bundleOf
import androidx.lifecycle.Observer
import app.AppContext
import app.account.AccountApi
import com.misadex.exception.IpcApiException
import com.misadex.ipspace.ad.mengbao.model.SplashAdManager
import com.google.gson.Gson
import com.wx.desktop.bathmos.logic.observer.JsBridge
import com.wx.desktop.bathmos.logic.vm.SessionViewModel
import com.wx.desktop.bathmos.ui.NewBathMosActivity
import com.wx.desktop.bathmos.ui.fragment.WebFragmentHost
import com.wx.desktop.common.util.IntentDataUtil
import com.wx.desktop.common.util.SpUtils
import com.wx.desktop.core.exception.ClientCodeMapping
import com.wx.desktop.core.httpapi.response.UserInfoResponse
import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import logging.Logger3
import org.json.JSONObject

/**
 * 供 h5 调用的账号相关 JavascriptInterface。
 */
class UserWebInterface constructor(
    app: AppContext, jsApi: JsBridge, fragment: WebFragmentHost,
    private val sessionViewModel: SessionViewModel
) : BathMosWebInterface(app, jsApi, fragment) {

    /**
     * Set on entry to reqServerInfo and cleared in both its onSuccess and onError. While it is
     * true, further reqServerInfo calls return at once and their callbacks are never invoked.
     */
    private var isRequestingServerInfo = false
    /**
     * Guards deleteAccount the same way. It is set before the request and cleared in both
     * onSuccess and onError, so a second call made meanwhile is dropped without a callback.
     */
    private var isDeletingAccount = false

    /**
     * h5 调用此方法以获取账号登录信息。
     * @param cbJsMethod
     */
    @JavascriptInterface
    fun checkLogin(cbJsMethod: String) {
        // Used only to log how long the request took up to the callback.
        val start = System.currentTimeMillis()
        Logger3.i(TAG, "Bath_Time run: checkLogin referer")
        // The referer must be JSON object text, because onError and injectReferer both parse it
        // with JSONObject.
        val referer: String = sessionViewModel.referer ?: IntentDataUtil.buildDefaultReferrer()

        val accountApi: AccountApi = AccountApi.get()
        accountApi.getLoginToken(
            referer, false
        ).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SingleObserver<String> {
                override fun onSubscribe(d: Disposable) {
                    // Registers the subscription with addDisposable from BathMosWebInterface.
                    // Every Single in this class does the same in onSubscribe.
                    addDisposable(d)
                }

                override fun onSuccess(json: String) {
                    Logger3.i(
                        TAG,
                        "reqServerInfo onSuccess: callback=" + cbJsMethod + ",json=" + json
                    )
                    // This reads the view model's referer again; a null falls back to the referer
                    // sent with the request, so the json carries a referer as the error path does.
                    val ref: String? = sessionViewModel.referer ?: referer
                    // The page receives the server json with data.referer set. If injection fails,
                    // it receives the json unchanged.
                    jsApi.callJS(cbJsMethod, injectReferer(json, ref))
                    Logger3.i(
                        TAG,
                        "Bath_Time  run: checkLogin referer " + (System.currentTimeMillis() - start)
                    )
                }

                // Builds a fallback reply. For example, message "net" and referer {"a":1} give
                // {"code":0,"msg":"net","success":false,"data":{"isLogin":false,"referer":{"a":1}}}.
                override fun onError(e: Throwable) {
                    Logger3.e(TAG, "checkLogin :---------- onFail json : " + e.message)
                    try {
                        val dataObj = JSONObject()
                        dataObj.put("isLogin", false)
                        // An empty referer is left out of data. A non-empty referer that is not a
                        // JSON object throws here. The catch below then only logs, and the page
                        // gets no callback.
                        if (!TextUtils.isEmpty(referer)) {
                            dataObj.put("referer", JSONObject(referer))
                        }
                        val obj = JSONObject()
                        obj.put("code", 0)
                        obj.put("msg", e.message)
                        obj.put("success", false)
                        obj.put("data", dataObj)
                        val json = obj.toString()
                        jsApi.callJS(cbJsMethod, json)
                    } catch (e2: Exception) {
                        Logger3.e(
                            TAG,
                            "isLogin :---------- onFail jsonE : " + e2.message
                        )
                    }
                }
            })
    }

    /**
     * Parses jsonStr, takes its "data" object and puts the parsed referer into it. For example,
     * {"data":{"isLogin":true}} with referer {"a":1} becomes
     * {"data":{"isLogin":true,"referer":{"a":1}}}. Any exception, such as a missing "data" object
     * or referer text that does not parse, leaves the original string as the result.
     */
    private fun injectReferer(jsonStr: String, referer: String?): String {
        var json = jsonStr
        try {
            val jsonObject = JSONObject(json)
            val dataObject: JSONObject = jsonObject.getJSONObject("data")
            dataObject.put("referer", JSONObject(referer))
            val update = jsonObject.toString()
            if (update != null) {
                json = update
            }
        } catch (e: Exception) {
            Logger3.e(TAG, "checkLogin", e)
        }
        // Logs whichever string is returned, whether or not the referer was injected.
        Logger3.i(
            TAG,
            "checkLogin :---------- onSuccess json : $json"
        )
        return json
    }

    @JavascriptInterface
    fun clearAccountCache() {
        // Clears the account synchronously on the bridge thread and gives the page no callback.
        val accInterface: AccountApi = AccountApi.get()
        accInterface.clearAccount()
    }

    /**
     * 获取用户登录状态
     * @return String
     */
    @JavascriptInterface
    fun getIsUserLogin(): String {
        // Returns synchronously on the JavaScript bridge thread from the account module's login state.
        return AccountApi.get().isLoggedIn.toString()
    }

    /**
     * 获取服务器账号相关信息。
     * @param cbJsMethod String
     */
    @JavascriptInterface
    fun getServerInfo(cbJsMethod: String) {
        val start = System.currentTimeMillis()
        Logger3.i(
            TAG,
            "Bath_Time AUTH getServerInfo getAccountAndLogin referer :" + sessionViewModel.referer
        )

        // LiveData.observe must be called on the main thread, and JavascriptInterface methods are
        // not called there, so observation is posted to the main looper.
        AndroidSchedulers.mainThread().scheduleDirect {
            observeServerInfo(
                start,
                cbJsMethod
            )
        }

    }

    private fun observeServerInfo(
        start: Long,
        cbJsMethod: String
    ) {
        // The observer stays attached until the fragment's lifecycle is destroyed. Every later
        // value this LiveData emits while the fragment is active calls the same callback again.
        sessionViewModel.fetchAccountWithLogin()
            .observe(
                fragment.getFragment(),
                Observer<String?> { result ->
                    Logger3.i(
                        TAG,
                        "Bath_Time AUTH getAccountAndLogin result=" + result + " ," +
                                "time=" + (System.currentTimeMillis() - start)
                    )
                    // A null or empty result is reported through issueReporter, and the page gets
                    // no callback.
                    if (!TextUtils.isEmpty(result)) {
                        jsApi.callJS(cbJsMethod, result)
                    } else {
                        Logger3.issueReporter
                            .report("getServerInfo: getAccountAndLogin return empty result. ")
                    }
                }
            )
    }

    @JavascriptInterface
    fun getUserLoginInfo(cbJsMethod: String) {
        Logger3.i(TAG, "getUserLoginInfo() called with: cbJsMethod = [$cbJsMethod]")
        requestUserLoginInfo(cbJsMethod)
    }

    private fun requestUserLoginInfo(cbJsMethod: String) {
        // Passes showPopup=true in the bundle. reLoadUserInfo sends the same request but handles
        // failure itself instead of using showLoginError.
        AccountApi.get()
            .fetchUserInfo(bundleOf(F_SHOW_POPUP to true))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SingleObserver<UserInfoResponse> {
                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                }

                override fun onSuccess(userInfoResponse: UserInfoResponse) {
                    // Gson serializes the response's fields to JSON, and the page receives that
                    // text unchanged.
                    val json: String = Gson().toJson(userInfoResponse)
                    Logger3.i(
                        TAG,
                        "getUserLoginInfo ----------getUserInfo -> userInfoStrNew : $json"
                    )
                    jsApi.callJS(cbJsMethod, json)
                }

                override fun onError(e: Throwable) {
                    Logger3.reportError(TAG, "getUserLoginInfo ----------onFail ", e)
                    // The page receives an empty string; see showLoginError.
                    showLoginError(cbJsMethod, e)
                }
            })
    }

    @JavascriptInterface
    fun closeLaunchVideo() {
    }

    @JavascriptInterface
    fun login(cbJsMethod: String) {
        val start = System.currentTimeMillis()
        Logger3.i(TAG, "Bath_Time login referer")
        // Same referer fallback as checkLogin, passed to getAccountAndLogin without the extra
        // params that reqServerInfo adds.
        val referer: String = sessionViewModel.referer ?: IntentDataUtil.buildDefaultReferrer()
        val accountApi: AccountApi = AccountApi.get()
        accountApi.getAccountAndLogin(
            referer, false
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SingleObserver<String> {
                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                }

                override fun onSuccess(json: String) {
                    Logger3.i(
                        TAG,
                        "Login onSuccess: callback=" + cbJsMethod + ",json=" + json
                    )
                    jsApi.callJS(cbJsMethod, json)
                    Logger3.i(
                        TAG,
                        "Bath_Time login referer " + (System.currentTimeMillis() - start)
                    )
                }

                override fun onError(ex: Throwable) {
                    // No other handling, so the page sees an empty string for every failure.
                    showLoginError(cbJsMethod, ex)
                }
            })
    }

    @JavascriptInterface
    fun logout(cbJsMethod: String) {
        val start = System.currentTimeMillis()
        // In logout the referer is only logged; AccountApi.logout takes no arguments.
        val referer: String = sessionViewModel.referer ?: IntentDataUtil.buildDefaultReferrer()
        Logger3.i(
            TAG,
            "Bath_Time run: logout referer: $referer"
        )

        val accApi: AccountApi = AccountApi.get()
        accApi.logout()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SingleObserver<Boolean> {
                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                }

                override fun onSuccess(result: Boolean) {
                    Logger3.i(
                        TAG, "logout $result" +
                                ", callback: $$cbJsMethod"
                    )
                    // The callback is called with no arguments and only when logout reports true.
                    // For false or an error, the page gets no callback and the loading state is
                    // not refreshed.
                    if (result) {
                        jsApi.callJS(cbJsMethod)
                        sessionViewModel.refreshLoadingState()
                    }

                    Logger3.i(
                        "Bath_Time",
                        "run logout time: " + (System.currentTimeMillis() - start)
                    )
                }

                override fun onError(e: Throwable) {
                    Logger3.i(TAG, "logout failed: " + e.message)
                }
            })
    }

    @JavascriptInterface
    fun openBindAccountPage(params: String) {
        Logger3.i(
            TAG,
            "openBindAccountPage called params = $params"
        )
        try {
            // Expects text such as {"callback":"cb","from":2}. A missing callback becomes "" and a
            // missing from becomes 0, while text that is not JSON is caught at the outer catch.
            val json: JSONObject = JSONObject(params)
            val cbJsMethod: String = json.optString("callback")
            val from: Int = json.optInt("from")
            val accApi: AccountApi = AccountApi.get()
            accApi.bindAccount(from)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SingleObserver<String> {
                    override fun onSubscribe(d: Disposable) {
                        addDisposable(d)
                    }

                    override fun onSuccess(result: String) {
                        Logger3.i(
                            TAG,
                            "bind_account success ,result= $result"
                        )
                        jsApi.callJS(cbJsMethod, result)
                    }

                    // Failures are only logged; the page is not called back.
                    override fun onError(e: Throwable) {
                        Logger3.e(TAG, "bind_account failed", e)
                    }
                })
        } catch (e: Exception) {
            Logger3.e(TAG, "openBindAccountPage failed", e)
        }
    }

    @JavascriptInterface
    fun reLoadUserInfo(cbJsMethod: String) {
        Logger3.i(TAG, "reLoadUserInfo")
        val profileApi: AccountApi = AccountApi.get()
        profileApi
            .fetchUserInfo(bundleOf(F_SHOW_POPUP to true))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SingleObserver<UserInfoResponse> {
                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                }

                override fun onSuccess(response: UserInfoResponse) {
                    Logger3.i(
                        TAG, "getProfile onSuccess cbJsMethod=" + cbJsMethod +
                                ",response=" + response
                    )
                    // Serialized the same way as in requestUserLoginInfo.
                    val json: String = Gson().toJson(response)
                    jsApi.callJS(cbJsMethod, json)
                }

                override fun onError(e: Throwable) {
                    Logger3.e(TAG, "getProfile onError: ", e)
                    // On failure this sends an empty string, as showLoginError does.
                    jsApi.callJS(cbJsMethod, "")
                }
            })
    }

    @JavascriptInterface
    fun setUserAppInfo(info: String) {
        Logger3.i(TAG, "setUserAppInfo: $info")
        SpUtils.setUserAppInfo(info)
        // The host activity reloads its global config only when the splash ad config is not loaded
        // yet and the stored role id is positive. The check runs after info is stored, so a role
        // id set by this call counts.
        if (!SplashAdManager.isConfigLoaded() && SpUtils.getRoleId() > 0) {
            Logger3.d(TAG, "setUserAppInfo: mengbao 加载广告配置。")
            val activity: Activity? = fragment.getHostActivity()
            // The cast requires the host to be a NewBathMosActivity; any other activity type
            // throws ClassCastException here. A null host activity skips the reload.
            if (activity != null) {
                (activity as NewBathMosActivity).updateBathmosGlobalConfig()
            }
        }
    }

    @JavascriptInterface
    fun setPassword(cbJsMethod: String) {
        // 设置密码接口
        val start = System.currentTimeMillis()
        // Only logged; refreshToken takes no referer.
        val referer: String = sessionViewModel.referer ?: IntentDataUtil.buildDefaultReferrer()
        Logger3.i(
            TAG,
            "Bath_Time run: set password referer: $referer, callback: $cbJsMethod"
        )
        val accApi: AccountApi = AccountApi.get()
        // Uses a token refresh as the completion step. A true result calls the page back with no
        // arguments and refreshes the loading state, while false or an error only logs.
        accApi.refreshToken()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SingleObserver<Boolean> {
                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                }

                override fun onSuccess(result: Boolean) {
                    Logger3.i(TAG, "set password success? $result")
                    if (result) {
                        jsApi.callJS(cbJsMethod)
                        sessionViewModel.refreshLoadingState()
                    }

                    Logger3.i(
                        "Bath_Time",
                        "run set password time: " + (System.currentTimeMillis() - start)
                    )
                }

                override fun onError(e: Throwable) {
                    Logger3.e(TAG, "set password failed", e)
                }
            })
    }

    @JavascriptInterface
    fun reqServerInfo(cbJsMethod: String, isNeedAd: Boolean) {
        // Dropped calls return without calling cbJsMethod, so the page must not depend on one
        // callback per call.
        if (isRequestingServerInfo) {
            Logger3.i(TAG, "reqServerInfo is already requesting")
            return
        }
        isRequestingServerInfo = true
        val start = System.currentTimeMillis()
        val referer: String = sessionViewModel.referer ?: IntentDataUtil.buildDefaultReferrer()
        // With isNeedAd true, params is {"showPromotionalBanner":true}.
        val jsonObj: JSONObject = JSONObject()
        jsonObj.put("showPromotionalBanner", isNeedAd)
        val params: String = jsonObj.toString()
        Logger3.i(
            TAG,
            "Bath_Time AUTH reqServerInfo getAccountAndLogin referer=" + referer +
                    ", params=" + params
        )
        val accountApi: AccountApi = AccountApi.get()
        accountApi
            .getAccountAndLogin(referer, false, params)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SingleObserver<String> {
                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                }

                override fun onSuccess(result: String) {
                    // Cleared before calling back, so the page can issue another reqServerInfo
                    // from inside its callback.
                    isRequestingServerInfo = false
                    jsApi.callJS(cbJsMethod, result)
                    // 未登录时隐藏 loading
                    sessionViewModel.setLoadingVisible(AccountApi.get().isLoggedIn)
                    Logger3.i(
                        TAG,
                        "Bath_Time AUTH reqServerInfo getAccountAndLogin  " +
                                (System.currentTimeMillis() - start)
                    )
                    Logger3.i(
                        TAG,
                        "AUTH reqServerInfo getAccountAndLogin success: $result",
                    )
                }

                override fun onError(ex: Throwable) {
                    isRequestingServerInfo = false
                    // Error code 10030 from IpcApiException finishes the host activity instead of
                    // answering the page. Every other error goes to showLoginError.
                    if (ex is IpcApiException && ex.code == 10030) {
                        Logger3.w(
                            TAG, "AUTH reqServerInfo getAccountAndLogin onFail " +
                                    "用户取消登录，退出app。error=$ex"
                        )
                        // When no host activity is attached, nothing else happens and the page
                        // gets no callback.
                        fragment.getHostActivity()?.finish()
                    } else {
                        showLoginError(cbJsMethod, ex)
                        Logger3.e(
                            TAG,
                            "AUTH reqServerInfo getAccountAndLogin onFail $ex"
                        )
                    }
                }
            })
    }

    private fun showLoginError(cbJsMethod: String, ex: Throwable) {
        // Defaults to code 30007. If an IpcApiException carries a known client code, the mapped
        // code replaces it. Example: mapped code 80086 with message "timeout" gives "登录失败 :
        // 80086|timeout , h5加载完成 ，MSP网络异常". The result is logged and h5 gets an empty string.
        var msgStr: String = "登录失败 : 30007|" + ex.message + " ," +
                " h5加载完成"
        val exMsg = ex.message
        if (ex is IpcApiException && ClientCodeMapping.mapper.isClientCode(ex.code)) {
            val code = ClientCodeMapping.mapper.fromErrorCode(ex.code)
            msgStr = "登录失败 : " + code + "|" + exMsg + " , " + "h5加载完成"
            msgStr += if (code == 80086) {
                " ，MSP网络异常"
            } else {
                " ，其它异常情况，不处理直接进入小窝"
            }
        }
        Logger3.e(TAG, "Login 登录失败 = $msgStr")
        jsApi.callJS(cbJsMethod, "")
    }

    /**
     * Empty body; calls from the page return without effect or callback.
     */
    @JavascriptInterface
    fun loginAccount(cbJsMethod: String) {
    }

    @JavascriptInterface
    fun deleteAccount(cbJsMethod: String) {
        if (isDeletingAccount) {
            Logger3.w(
                TAG,
                "deleteAccount ALREADY IN deleting"
            )
            return
        }
        isDeletingAccount = true
        val accApi: AccountApi = AccountApi.get()
        accApi.deleteAccount()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SingleObserver<Boolean> {
                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                }

                override fun onSuccess(result: Boolean) {
                    Logger3.i(
                        TAG,
                        "deleteAccount result = $result"
                    )
                    // A false result clears the flag below without calling the page or refreshing
                    // the loading state.
                    if (result) {
                        jsApi.callJS(cbJsMethod)
                        sessionViewModel.refreshLoadingState()
                    }

                    isDeletingAccount = false
                }

                override fun onError(e: Throwable) {
                    Logger3.e(TAG, "deleteAccount failed", e)
                    isDeletingAccount = false
                }
            })
    }

    companion object {
        /**
         * Bundle key sent to fetchUserInfo by both requestUserLoginInfo and reLoadUserInfo, always
         * with true.
         */
        const val F_SHOW_POPUP: String = "showPopup"

        const val TAG = "UserWebInterface"
    }
}
