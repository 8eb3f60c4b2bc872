/*
 * Backs one screen with LiveData for loading state, background image, free role data and account
 * results. Free role data is fetched with coroutines, switching to the IO dispatcher inside
 * getFreeRoleData and publishing on the main thread. The account request runs on RxJava,
 * subscribed on io and observed on the main thread, and always ends by posting a JSON string to
 * accountLiveData. Callers keep the LiveData that fetchAccountWithLogin returns. disposeRequests
 * cancels pending subscriptions, and onCleared notifies the app container that the screen is gone.
 */
package com.wx.desktop.bathmos.logic.vm

import android.content.res.Configuration
import android.text.TextUtils
import androidx.annotation.MainThread
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.misadex.ipspace.ad.mengbao.model.SplashAdManager
import com.google.gson.JsonObject
import com.wx.desktop.common.presenter.UserConfigManager
import com.wx.desktop.common.util.IntentDataUtil
import com.wx.desktop.common.util.SpUtils
import com.wx.desktop.core.httpapi.model.config.RespConfig
import com.wx.desktop.core.util.ContextUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import logging.Logger3
import app.account.AccountApi
import container.AppContainer

class SessionViewModel : ViewModel() {

    var stateLiveData = MutableLiveData<TipInfo>()
        private set

    var visibilityLiveData = MutableLiveData<Boolean>()
        private set

    val networkLiveData = MutableLiveData<Boolean>()

    val bgImageLiveData = MutableLiveData<Pair<Int, String>>() // 背景图
    val loadingLiveData = MutableLiveData<Boolean>()              // loading 状态
    val freeRoleLiveData = MutableLiveData<String?>()             // 免费角色数据

    /**
     * Referer passed to the account request; when null, fetchAccountWithLogin falls back to
     * IntentDataUtil.buildDefaultReferrer().
     */
    var referer: String? = null
    private var loginDisposable: Disposable? = null

    var splashShown = false

    var firstRun = false

    var configuration: Configuration? = null

    fun setLoadingVisible(visible: Boolean) {
        if (visible) {
            hideLoading()
        }
    }

    /**
     * 刷新 loading 状态。
     */
    fun refreshLoadingState() {
        showLoading()
    }

    @MainThread
    fun showLoading() {
        loadingLiveData.value = true
    }

    @MainThread
    fun hideLoading() {
        loadingLiveData.value = false
    }

    /**
     * 请求免费角色数据。
     */
    fun requestFreeRoleData() {
        // The value is set on the main thread because the launch runs in viewModelScope;
        // getFreeRoleData does the IO switch itself, so this launch only waits for it.
        viewModelScope.launch {
            val roleData = async { getFreeRoleData() }
            freeRoleLiveData.value = roleData.await()
        }
    }

    suspend fun updateBathmosGlobalConfig() {
        // Two separate try blocks: a failed fetch returns early and changes nothing, while a
        // failure while applying the config is only logged.
        val config: RespConfig?
        try {
            Logger3.logger.i(
                TAG, "updateBathmosGlobalConfig() called"
            )
            // 获取配置
            config = UserConfigManager.obtain().fetchUserConfig()
        } catch (t: Throwable) {
            Logger3.logger.e(TAG, "loadData 更新全局配置数据失败", t)
            return
        }

        try {
            if (config != null) {
                Logger3.logger.i(
                    TAG, "Mengbao loadData 获取全全局配置数据成功返回 json ：${config}"
                )
                // The splash ad config is updated before UserConfigManager, so a later failure in
                // updateConfig can leave the ad config already changed. A missing webConfig skips
                // only the ad update.
                config.webConfig?.let {
                    SplashAdManager.updateConfig(it.adScreen)
                } ?: run {
                    Logger3.logger.e(TAG, "updateBathmosGlobalConfig: 无webConfig数据")
                }

                UserConfigManager.obtain().updateConfig(config)
            }
        } catch (t: Throwable) {
            Logger3.logger.e(TAG, "loadData 更新全局配置数据失败", t)
        }
    }

    /**
     * 未同意隐私协议或未登录时需要登录。
     */
    fun shouldRequireLogin(): Boolean {
        // The privacy check comes first, so the account state is not queried until the policy flag
        // is set.
        if (!SpUtils.isCheckPlocy()) {
            return true
        }

        val isLogin = AccountApi.get().isLoggedIn
        if (!isLogin) {
            return true
        }
        return false
    }

    private var refreshDisposable: Disposable? = null

    /**
     * The LiveData is kept; the next fetchAccountWithLogin sees a disposed subscription and starts
     * a new request.
     */
    fun disposeRequests() {
        loginDisposable?.dispose()
        refreshDisposable?.dispose()
    }

    private var accountLiveData: MutableLiveData<String>? = null

    fun fetchAccountWithLogin(): MutableLiveData<String> {
        // A new LiveData and request are created only when there is no live subscription or no
        // LiveData yet; otherwise the caller gets the LiveData of the request still in flight.
        if (loginDisposable == null
            || loginDisposable!!.isDisposed
            || accountLiveData == null
        ) {
            Logger3.logger.i(
                TAG, "AUTH getAccountWithCacheAndLogin"
            )
            // Throws if referer is null and the default builder also returns null.
            val refererTemp = referer ?: IntentDataUtil.buildDefaultReferrer()!!
            accountLiveData = MutableLiveData()
            loginDisposable = AccountApi.get()
                .getAccountAndLogin(refererTemp, true)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ accountInfoJson ->
                    val lastAccountInfoJsonObj = JSONObject(accountInfoJson)
                    // The response is parsed before this try, so the finally block below only
                    // guards against failures while reading data.isLogin or attaching the referer.
                    try {
                        val data = lastAccountInfoJsonObj.getJSONObject("data")
                        val isLogin = data.getBoolean("isLogin")

                        Logger3.logger.i(
                            TAG, "AUTH getAccountAndLogin onSuccess isLogin : " + isLogin + " referer : " + refererTemp + " "
                        )
                        // The referer string is parsed as a JSON object and stored under
                        // data.referer. For example, an empty referer makes the default referrer
                        // be attached instead.
                        if (!TextUtils.isEmpty(refererTemp)) {
                            data.put("referer", JSONObject(refererTemp))
                        } else {
                            val defaultReferer = IntentDataUtil.buildDefaultReferrer()!!
                            data.put("referer", JSONObject(defaultReferer))
                        }
                    } catch (e: Exception) {
                        Logger3.logger.e(TAG, "AUTH getAccountAndLogin", e)
                    } finally {
                        // Runs even if augmenting fails, so observers receive the raw or partly
                        // changed response either way.
                        accountLiveData!!.postValue(lastAccountInfoJsonObj.toString())
                    }
            }, { throwable ->
                if (throwable is com.misadex.exception.IpcApiException && throwable.code == 10030) {
                    // 用户取消了登录
                    Logger3.logger.i(
                        TAG, "getAccountAndLogin 用户取消了登录 $throwable"
                    )
                } else {
                    Logger3.issueReporter.report(
                        "SessionViewModel AUTH getAccountAndLogin onFail ", throwable
                    )
                }
                // On failure a response of the same shape is built, e.g.
                // {"code":0,"msg":"...","success":false,"data":{"isLogin":false,"referer":{...}}},
                // so observers parse success and failure alike.
                val errorObj = JSONObject()
                try {
                    val dataObj = JSONObject()
                    dataObj.put("isLogin", false)
                    if (!TextUtils.isEmpty(refererTemp)) {
                        dataObj.put("referer", JSONObject(refererTemp))
                    }

                    errorObj.put("code", 0)
                    errorObj.put("msg", throwable.message)
                    errorObj.put("success", false)
                    errorObj.put("data", dataObj)
                } catch (jsonE: Exception) {
                    Logger3.logger.e(
                        TAG, "AUTH getAccountAndLogin onFail jsonE :" + jsonE.message
                    )
                } finally {
                    Logger3.logger.i(
                        TAG, "AUTH getAccountAndLogin: post $errorObj"
                    )
                    // Posted in finally so observers get a value even if building the error object
                    // threw part way.
                    accountLiveData!!.postValue(errorObj.toString())
                }
            })
        } else {
            Logger3.logger.i(
                TAG, "AUTH getAccountWithCacheAndLogin requesting....,return."
            )
        }
        return accountLiveData as MutableLiveData<String>
    }

    override fun onCleared() {
        super.onCleared()
        // Tells the container the screen is going away whenever this ViewModel is cleared.
        AppContainer.get().onBathmosActivityDestroyed()
    }

    fun loadBackgroundImage(context: android.content.Context) {
        Logger3.logger.i(TAG, "loadBathmosBackgroundImg")
        // Resetting first makes liveBgResult reflect a fresh initialisation rather than a previous
        // one.
        com.wx.desktop.bathmos.logic.LiveBgManager.resetLiveBg()
        com.wx.desktop.bathmos.logic.LiveBgManager.initLiveBg(ContextUtil.getContext())
        bgImageLiveData.value = com.wx.desktop.bathmos.logic.LiveBgManager
            .liveBgResult
    }

    /**
     * 获取免费的角色数据。
     * @return 免费角色数据 json 字符串。
     */
    private suspend fun getFreeRoleData(): String? = withContext(Dispatchers.IO) {
        // Any exception from the HTTP call is logged and turned into null.
        val roleData: JsonObject? = try {
            ContextUtil.getInitializer().httpApi.getFreeRolesData()
        } catch (e: Exception) {
            Logger3.logger.e(TAG, "getFreeRoleData: error: ", e)
            null
        }
        // A null response gives a null result, which requestFreeRoleData then posts as is.
        roleData ?: return@withContext null
        try {
            // Only the "roles" array is returned as a JSON string; any error extracting it is
            // logged and gives null.
            val rolesJson = roleData.getAsJsonArray("roles")
            return@withContext rolesJson.toString()
        } catch (e: Exception) {
            Logger3.logger.e(TAG, "getFreeRoleData: error: ", e)
        }
        return@withContext null
    }

    companion object {
        private const val TAG = "SessionViewModel"
    }

}
