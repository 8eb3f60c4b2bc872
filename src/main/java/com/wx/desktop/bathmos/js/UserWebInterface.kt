/*
 * Exposes account and login actions to page JavaScript. Most methods take the name of a JS
 * callback, run an AccountProvider call on the io scheduler, observe it on the main thread, and
 * answer through jsApi().callJs with a JSON string or an empty string. Each subscription's
 * Disposable goes to addDisposable, and most entry points return at once when isAutoDisposeEnabled
 * is false. bindAccount and loginWithToken send the referer from SessionViewModel, falling back to
 * RefererDefaults.defaultReferer(). Failures from reqServerInfo, login and getUserLoginInfo mostly
 * go to onLoginFailure, which for an expired token logs out and re-enters getServerInfo;
 * getServerInfo answers from the view model's account LiveData rather than a fresh request.
 */
package com.wx.desktop.bathmos.js

import android.text.TextUtils
import android.webkit.JavascriptInterface
import androidx.core.os.bundleOf
import com.google.gson.Gson
import com.wx.desktop.api.account.AccountProvider
import com.wx.desktop.bathmos.observer.BathJsApi
import com.wx.desktop.bathmos.vm.SessionViewModel
import com.wx.desktop.bathmos.web.BathWebFragment
import com.wx.desktop.common.util.SpUtils
import com.wx.desktop.common.util.RefererDefaults
import com.wx.desktop.core.exception.ClientCodeMapping
import com.wx.desktop.core.httpapi.response.UserInfoResponse
import com.misadex.exception.IpcApiException
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import track.TrackChecker
import track.TrackManager
import io.reactivex.CompletableObserver
import io.reactivex.SingleObserver
import io.reactivex.disposables.Disposable
import org.json.JSONObject
import logging.Logger3
import app.AppContext as App

/**
 * 用户接口相关
 */
class UserWebInterface(app: App, jsApi: BathJsApi, fragment: BathWebFragment, private val sessionViewModel: SessionViewModel) : BathMosWebInterface(app, jsApi, fragment) {

    companion object {
        private const val TAG = "UserWebInterface"
    }

    /**
     * 用户登录，返回服务端信息
     */
    @JavascriptInterface
    fun reqServerInfo(cbJsMethod: String)
    {
        // When isAutoDisposeEnabled is false the method returns before any request, so the named
        // callback is never called.
        if (!isAutoDisposeEnabled) {
            return
        }
        val begin = System.currentTimeMillis()
        val referer: String? = sessionViewModel.referer
        // Only a null referer falls back to the default; an empty string from the session is sent
        // as it is.
        val emptyReferer = referer ?: RefererDefaults.defaultReferer()

        Logger3.logger.i(TAG, "Bath_Time AUTH reqServerInfo getAccountAndLogin referer=$emptyReferer")
        AccountProvider.FACTORY.resolve().bindAccount(emptyReferer, false)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SingleObserver<String> {
                override fun onSubscribe(disposable: Disposable) {
                    // After this Disposable is disposed, RxJava delivers neither onSuccess nor
                    // onError, so the page gets no answer for this request.
                    addDisposable(disposable)
                }

                override fun onSuccess(json: String) {
                    // The bindAccount JSON goes to the callback unchanged; only after that is the
                    // time since begin logged.
                    jsApi().callJs(cbJsMethod, json)

                    Logger3.logger.i(
                        TAG, "Bath_Time AUTH reqServerInfo getAccountAndLogin  "
                            + (System.currentTimeMillis() - begin)
                    )
                }

                override fun onError(throwable: Throwable) {
                    if (throwable is IpcApiException) {
                        val ipcApiException = throwable
                        // The raw IPC code is tested here before any ClientCodeMapping lookup, and
                        // 10030 is treated as the user cancelling login: the hosting activity is
                        // finished and the callback is never answered.
                        if (ipcApiException.code == 10030) {
                            Logger3.logger.w(
                                TAG,
                                "AUTH reqServerInfo getAccountAndLogin onFail 用户取消登录，退出app。error=$throwable"
                            )
                            // If activity() returns null nothing is finished, but the method still
                            // returns without calling onLoginFailure or the callback.
                            fragment().activity()?.finish()
                            return
                        }
                    }

                    onLoginFailure(cbJsMethod, throwable)
                    Logger3.logger.e(TAG, "AUTH reqServerInfo getAccountAndLogin onFail $throwable")
                }
            })
    }

    /**
     * 获取用户登录信息
     */
    @JavascriptInterface
    fun getServerInfo(cbJsMethod: String) {
        if (!isAutoDisposeEnabled) {
            return
        }
        val begin = System.currentTimeMillis()
        Logger3.logger.i(TAG, "Bath_Time AUTH getServerInfo getAccountAndLogin referer :${sessionViewModel.referer}")
        // 在主线程观察账号信息
        AndroidSchedulers.mainThread().scheduleDirect {
            this@UserWebInterface.observeServerInfo(cbJsMethod, begin)
        }
    }

    private fun observeServerInfo(cbJsMethod: String, begin: Long) {
        // Every call adds another observer tied to the fragment's lifecycle, and each one calls
        // its own callback once, on the first non-empty emission.
        var answered = false
        // The observer is bound to the fragment's lifecycle: a value already held is delivered
        // once the fragment is started, and later values keep arriving until it is destroyed; the
        // answered flag stops repeat callbacks, not the observation itself.
        sessionViewModel.accountWithCacheAndLogin.observe(
            fragment().asFragment()
        ) { s ->
            Logger3.logger.i(
                TAG, "Bath_Time AUTH getAccountAndLogin result=" + s + " ,time="
                    + (System.currentTimeMillis() - begin)
            )
            // Null and empty values are both skipped; if the LiveData never holds a non-empty
            // string, this callback is never called.
            if (!answered && !TextUtils.isEmpty(s)) {
                answered = true
                jsApi().callJs(cbJsMethod, s)
            }
        }
    }

    @JavascriptInterface
    fun loginAccount(cbJsMethod: String) {
    }

    /**
     * 用户登录
     */
    @JavascriptInterface
    fun login(cbJsMethod: String) {
        if (!isAutoDisposeEnabled) {
            return
        }
        val begin = System.currentTimeMillis()

        Logger3.logger.i(TAG, "Bath_Time login referer")
        val referer = sessionViewModel.referer ?: RefererDefaults.defaultReferer()
        // This is the same bindAccount call as reqServerInfo, but every error, including code
        // 10030, goes to onLoginFailure instead of finishing the activity.
        AccountProvider.FACTORY.resolve().bindAccount(referer, false)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SingleObserver<String> {
                override fun onSubscribe(disposable: Disposable) {
                    addDisposable(disposable)
                }

                override fun onSuccess(json: String) {
                    Logger3.logger.i(
                        TAG,
                        "Login onSuccess: callback=" + cbJsMethod + ",json=" + json
                    )
                    jsApi().callJs(cbJsMethod, json)

                    Logger3.logger.i(
                        TAG,
                        "Bath_Time login referer " + (System.currentTimeMillis() - begin)
                    )
                }

                override fun onError(throwable: Throwable) {
                    onLoginFailure(cbJsMethod, throwable)
                }
            })
    }

    /**
     * 刷新token后再次走登录流程
     * @param cbJsMethod         js 回调方法
     */
    private fun refreshTokenAndRetry(cbJsMethod: String) {
        Logger3.logger.i(TAG, "refreshToken :---------- cbJsMethod : $cbJsMethod")
        // Logs out on io and, on completion, calls getServerInfo with the same callback, so the
        // retry answers from the session's account LiveData rather than repeating bindAccount.
        AccountProvider.FACTORY.resolve().logoutAsync()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : CompletableObserver {
                override fun onSubscribe(disposable: Disposable) {
                    addDisposable(disposable)
                }

                override fun onComplete() {
                    Logger3.logger.i(TAG, "refreshToken onSuccess")
                    getServerInfo(cbJsMethod)
                }

                // A logout failure is only logged and reported as a bathmos_error track event; no
                // callJs follows on this path.
                override fun onError(throwable: Throwable) {
                    Logger3.logger.e(TAG, "refreshToken onError  $throwable")
                    TrackManager.get()
                        .report(
                            TrackChecker.event(
                                "bathmos_error",
                                "刷新token失败:$throwable"
                            )
                        )
                }
            })
    }

    /**
     * 当登录异常时的处理
     * 1.当发生token失效（2020002）异常时，需刷新token后再走一遍登录流程
     * 2.发生MSP网络异常（80086）时，记录日志
     * 3.其它异常情况，记录日志并以空字符串回调 js
     *
     * @param cbJsMethod         js 回调方法
     * @param throwable 登录时抛出的异常
     */
    private fun onLoginFailure(cbJsMethod: String, throwable: Throwable) {
        val helpMessage = " , h5加载完成"
        // The log text starts with code 30007; for example, a plain exception with message
        // "timeout" gives "登录失败 : 30007|timeout , h5加载完成", and a null message prints as "null".
        var logStr =
            "登录失败 : " + 30007 + "|" + throwable.message + helpMessage
        if (throwable is IpcApiException) {
            // Only IpcApiException client codes (ClientCodeMapping) are checked; any other failure keeps
            // the default 30007 in the log text.
            if (ClientCodeMapping.mapper.isClientCode(throwable.code)) {
                // fromErrorCode turns the raw IPC code into the mapped code that the branches
                // below compare, and the mapped value replaces 30007 in the log text.
                val errorCode = ClientCodeMapping.mapper.fromErrorCode(throwable.code)
                logStr = "登录失败 : $errorCode|" + throwable.message + helpMessage
                if (errorCode == 2020002) {
                    //token 失效，重新刷新
                    Logger3.logger.i(TAG, "Login 授权失败 : 2020002 token 失效，重新刷新")
                    // Returning here skips the final callJs, so for an expired token the callback
                    // is answered only through the logout-and-getServerInfo path.
                    refreshTokenAndRetry(cbJsMethod)
                    return
                } else if (errorCode == 80086) {
                    logStr += " ，MSP网络异常"
                } else {
                    logStr += " ，其它异常情况，不处理直接进入小窝"
                }
            }
        }
        // Apart from the 2020002 retry, a failure is logged and answered with an empty string, as
        // reLoadUserInfo does.
        Logger3.logger.e(TAG, "Login 登录失败 = $logStr")
        jsApi().callJs(cbJsMethod, "")
    }

    /**
     * 获取是否是登录状态
     */
    @JavascriptInterface
    fun getIsUserLogin(): String {
        // The result goes back as the bridge call's return value rather than through a callback;
        // it is an empty string when isAutoDisposeEnabled is false, otherwise whatever SpUtils
        // holds.
        if (!isAutoDisposeEnabled) {
            return ""
        }
        return SpUtils.getIsUserLogin()
    }

    /**
     * 用于重新拉取用户最新信息
     */
    @JavascriptInterface
    fun reLoadUserInfo(cbJsMethod: String) {
        if (!isAutoDisposeEnabled) {
            return
        }
        Logger3.logger.i(TAG, "reLoadUserInfo")
        // showPopup=true is passed to fetchUserInfo in a Bundle; on success the response object is
        // serialised with Gson, so the page receives UserInfoResponse's fields as JSON.
        AccountProvider.FACTORY.resolve()
            .fetchUserInfo(bundleOf("showPopup" to true))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SingleObserver<UserInfoResponse> {
                override fun onSubscribe(disposable: Disposable) {
                    addDisposable(disposable)
                }

                override fun onSuccess(response: UserInfoResponse) {
                    Logger3.logger.i(
                        TAG,
                        "getProfile onSuccess cbJsMethod=" + cbJsMethod + ",response=" + response
                    )
                    val userInfoStrNew = Gson().toJson(response)
                    jsApi().callJs(cbJsMethod, userInfoStrNew)
                }

                // A failure here answers the callback with an empty string.
                override fun onError(e: Throwable) {
                    Logger3.logger.e(TAG, "getProfile onError: ", e)
                    //以下是错误时处理
                    jsApi().callJs(cbJsMethod, "")
                }
            })
    }

    /**
     * 用于检验用户是否登录
     */
    @JavascriptInterface
    fun checkLogin(cbJsMethod: String) {
        // Unlike most methods here, checkLogin runs without the isAutoDisposeEnabled check and
        // calls loginWithToken rather than bindAccount.
        val checkLoginStartTime = System.currentTimeMillis()
        Logger3.logger.i(TAG, "Bath_Time run: checkLogin referer")

        val referer: String? = sessionViewModel.referer
        val emptyReferer = referer ?: RefererDefaults.defaultReferer()

        AccountProvider.FACTORY.resolve().loginWithToken(emptyReferer, false)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SingleObserver<String> {
                override fun onSubscribe(disposable: Disposable) {
                    addDisposable(disposable)
                }

                override fun onSuccess(json: String) {
                    Logger3.logger.i(
                        TAG,
                        "reqServerInfo onSuccess: callback=" + cbJsMethod + ",json=" + json
                    )
                    // The referer is read again when the result arrives, so it can differ from the
                    // one sent with the request. A null here falls back to the referer sent with the request.
                    val referer: String? = this@UserWebInterface.sessionViewModel.referer ?: emptyReferer
                    // The referer is added as a nested object under data.referer; if merging
                    // fails, the JSON from loginWithToken is passed on unchanged.
                    val mergeJson = mergeReferer(json, referer)
                    jsApi().callJs(cbJsMethod, mergeJson)

                    Logger3.logger.i(
                        TAG,
                        "Bath_Time  run: checkLogin referer " + (System.currentTimeMillis() - checkLoginStartTime)
                    )
                }

                override fun onError(throwable: Throwable) {
                    Logger3.logger.e(
                        TAG,
                        "checkLogin :---------- onFail json : " + throwable.message
                    )
                    // On failure the callback gets an envelope shaped like a response but with
                    // success=false, for example
                    // {"code":0,"msg":"timeout","success":false,"data":{"isLogin":false,"referer":{...}}};
                    // the referer must be JSON object text, otherwise JSONObject throws, the catch
                    // only logs, and the callback is not called.
                    try {
                        val jsonObject = JSONObject()
                        jsonObject.put("isLogin", false)
                        if (!TextUtils.isEmpty(emptyReferer)) {
                            jsonObject.put("referer", JSONObject(emptyReferer))
                        }
                        val data = JSONObject()
                        data.put("code", 0)
                        data.put("msg", throwable.message)
                        data.put("success", false)
                        data.put("data", jsonObject)

                        val json = data.toString()
                        jsApi().callJs(cbJsMethod, json)
                    } catch (e: Exception) {
                        Logger3.logger.e(
                            TAG,
                            "isLogin :---------- onFail jsonE : " + e.message
                        )
                    }
                }
            })
    }

    /**
     * Parses json, takes the object under "data", and puts the referer, parsed as a JSON object,
     * into it under "referer". For example, {"data":{"isLogin":true}} with referer {"a":1} yields
     * data holding both isLogin and referer {"a":1}. If json is not an object, has no "data"
     * object, or the referer is not object text, the exception is logged and the original json is
     * returned.
     */
    private fun mergeReferer(json: String, referer: String?): String {
        var refererJson: String? = null
        try {
            //增加referer
            val jsonData = JSONObject(json)
            val objData = jsonData.getJSONObject("data")
            objData.put("referer", JSONObject(referer))
            refererJson = jsonData.toString()
        } catch (e: Exception) {
            Logger3.logger.e(TAG, "checkLogin", e)
        }

        var result = json
        if (refererJson != null) {
            result = refererJson
        }
        Logger3.logger.i(
            TAG,
            "checkLogin :---------- onSuccess json : $result"
        )

        return result
    }

    /**
     * 获取用户信息
     */
    @JavascriptInterface
    fun getUserLoginInfo(cbJsMethod: String) {
        if (!isAutoDisposeEnabled) {
            return
        }
        Logger3.logger.i(
            TAG,
            "getUserLoginInfo() called with: cbJsMethod = [$cbJsMethod]"
        )
        // This sends the same fetchUserInfo request and does the same Gson serialisation as
        // reLoadUserInfo; the two differ only in how errors are answered.
        AccountProvider.FACTORY.resolve()
            .fetchUserInfo(bundleOf("showPopup" to true))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SingleObserver<UserInfoResponse> {
                override fun onSubscribe(disposable: Disposable) {
                    addDisposable(disposable)
                }

                override fun onSuccess(userInfoResponse: UserInfoResponse) {
                    val userInfoStrNew = Gson().toJson(userInfoResponse)
                    Logger3.logger.i(
                        TAG, "getUserLoginInfo " +
                            "----------getUserInfo -> userInfoStrNew : " + userInfoStrNew
                    )
                    jsApi().callJs(cbJsMethod, userInfoStrNew)
                }

                override fun onError(throwable: Throwable) {
                    Logger3.logger.i(TAG, "getUserLoginInfo ----------onFail ", throwable)
                    // A mapped 2020002 is answered with an empty string, as reLoadUserInfo does;
                    // other failures go through onLoginFailure.
                    if (throwable is IpcApiException && ClientCodeMapping.mapper.isClientCode(throwable.code)
                        && ClientCodeMapping.mapper.fromErrorCode(throwable.code) == 2020002) {
                        // Answering here means onLoginFailure is never reached, so an expired
                        // token during this call does not start the logout-and-retry path.
                        jsApi().callJs(cbJsMethod, "")
                        return
                    }
                    onLoginFailure(cbJsMethod, throwable)
                }
            })
    }

    @JavascriptInterface
    fun setUserAppInfo(info: String) {
        if (!isAutoDisposeEnabled) {
            return
        }
        Logger3.logger.i(TAG, "setUserAppInfo: $info")
        // info is stored exactly as given, without parsing or checking, and nothing is sent back
        // to the page.
        SpUtils.setUserAppInfo(info)
    }
}
