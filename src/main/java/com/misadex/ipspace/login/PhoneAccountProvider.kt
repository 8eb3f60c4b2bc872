/*
 * Implements the phone-number account provider: login, sign-in lookup, password setting, logout
 * and account deletion, with state kept in SpUtils preferences. Outside the main process, login,
 * refreshToken, logout and deleteAccount send an IPC request and map its reply; inside it, they
 * run PhoneLoginManager or DeleteAccountManager flows in rxSingle/rxCompletable blocks. Stored
 * server info is the shared state: interactive login writes it, getSignInAccount and getUserInfo
 * read it, and successful password setting, logout or deletion clear it. init must run before any
 * main-process flow, since those flows read the lateinit context.
 */
package com.misadex.ipspace.login

import android.content.Context
import android.os.Bundle

import t8.ApiActor

import authresult.AuthResult

import com.misadex.ipspace.login.delete.DeleteAccountManager
import com.wx.desktop.api.account.AccountProvider
import com.wx.desktop.api.account.AccountResponse
import com.wx.desktop.api.app.ISupportProvider
import com.wx.desktop.common.util.SpUtils
import com.wx.desktop.core.exception.CodedException
import com.wx.desktop.core.httpapi.response.UserInfoResponse
import com.wx.desktop.core.util.ContextUtil

import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Single

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.rx2.rxCompletable
import kotlinx.coroutines.rx2.rxSingle

import logging.AppLogger

import org.json.JSONException
import org.json.JSONObject

import app.util.ProcessUtil

/**
 * 手机号登录账号提供者
 * 
 * 功能说明：
 * - 实现 AccountProvider 接口，提供手机号登录功能
 * - 支持账号登录、退出、删除等操作
 * - 支持密码设置与刷新
 * - 支持登录状态检测和静默登录
 * - 非主进程的调用通过 IPC 转发到主进程处理
 */
class PhoneAccountProvider : AccountProvider, CoroutineScope {

    /** 当前Context引用 */
    private lateinit var context: Context
    
    /** 协程作用域 */
    private val scope = MainScope()
    
    /**
     * 获取协程上下文
     * 
     * @return CoroutineContext
     */
    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext

    /**
     * 获取账号类型
     * 
     * @return 账号类型字符串
     */
    override fun getAccountType(): String = "PHONE"

    /**
     * 获取账号信息，手机号登录时始终为空
     * 
     * @return 账号信息
     */
    override fun getAccountMaybe(): Maybe<AccountResponse> {
        return emptyAccountMaybe()
    }

    /**
     * 获取渠道ID
     * 
     * @return 渠道ID
     */
    override fun getChannelId(): Int {
        return ContextUtil.getApp().getChannel()
    }

    /**
     * 获取登录授权码
     * 
     * @param silently 是否静默模式
     * @return 授权码
     */
    override fun getAuthCode(silently: Boolean): Single<String> {
        return Single.just("")
    }

    /**
     * 发起登录
     * @param referrer referrer
     * @param silently 是否静默登录
     * @return 登录结果
     */
    override fun getAccountAndLogin(referrer: String, silently: Boolean): Single<String> {
        // In a sub-process, referrer and silently are sent as JSON to the main process, and the
        // IPC reply becomes this Single's result.
        if (!ProcessUtil.isMainProcess()) {
            AppLogger.i(TAG, "getAccountAndLogin sub process referrer:$referrer")
            val params = JSONObject()
            try {
                params.put("referrer", referrer)
                params.put("silently", silently)
            } catch (e: JSONException) {
                // A JSONException here is thrown directly from the call rather than emitted as a
                // Single error.
                throw RuntimeException(e)
            }
            return ContextUtil.getApp().getIpcClient().requestSingle(5, -8, params.toString())
        }
        AppLogger.i(TAG, "call getAccountAndLogin referrer: $referrer, silently $silently")
        // Silent mode never shows UI: it answers only from cached data, with code 1 on success or
        // 0 otherwise.
        if (silently) {
            // The expiry flag is also passed to setTosAgreed before the cache is checked, so both
            // branches report the same value.
            val isLoginExpires = isLoginExpired()
            PhoneLoginManager.setTosAgreed(isLoginExpires)
            val storedUserInfo = SpUtils.getServerInfo()
            
            // With no stored user info, isLoginExpired returns false, so a stored server info
            // alone is enough to succeed.
            return if (!isLoginExpires && storedUserInfo != null) {
                // 登录未过期且有缓存时，静默登录直接返回缓存的账号信息
                val result = AuthResult.success("fake_auth_code", referrer)
                result.put("serverInfo", JSONObject(storedUserInfo))
                result.put("isLoginExpires", isLoginExpires)
                val response = AuthResult.toResponse(1, "ok", true, result)
                AppLogger.i(TAG, "silently login success: return $response")
                Single.just(response)
            } else {
                val response = AuthResult.failure("fake_auth_code", referrer, false)
                response.put("isLoginExpires", isLoginExpires)
                AppLogger.i(TAG, "silently login failed, expires: $isLoginExpires, serverInfo: $storedUserInfo")
                Single.just(AuthResult.toResponse(0, "ok", true, response))
            }
        }
        return rxSingle {
            try {
                // The parse below runs before anything is saved, so an unparsable server info
                // leaves the stored values unchanged and reaches the catch as a failure response.
                val result = AuthResult.success("fake_auth_code", referrer)
                // 启动手机号登录流程，等待用户完成登录
                val serverInfo: String? = PhoneLoginManager.awaitPhoneAuth(context)
                AppLogger.i(TAG, "serverInfoResponse: $serverInfo")
                result.put("serverInfo", JSONObject(serverInfo))
                SpUtils.setServerInfo(serverInfo)
                SpUtils.setUserInfo(result.toString())
                saveServerInfo(serverInfo)
                return@rxSingle AuthResult.toResponse(1, "ok", true, result)
            } catch (e: Throwable) {
                val response = AuthResult.failure("fake_auth_code", referrer, false)
                // Code 10030 is logged as a user cancel at warn level; every other error is logged
                // at error level, and both return the same code-0 response.
                if (e is CodedException && e.getCode() == 10030) {
                    AppLogger.w(TAG, "getAccountAndLogin: user canceled login")
                } else {
                    AppLogger.e(TAG, "getAccountAndLogin failed: ", e)
                }
                return@rxSingle AuthResult.toResponse(0, "ok", true, response)
            }
        }
    }

    /**
     * 获取登录账号信息
     *
     * @return 账号信息
     */
    override fun getSignInAccount(): Single<AccountResponse> {
        // Any parse failure of the stored text yields a not-signed-in response; missing fields
        // become empty strings through optString, which still reports signed in.
        val userInfo = SpUtils.getServerInfo()
        try {
            val json = JSONObject(userInfo)
            val token = json.optString("token")
            val accountID = json.optString("accountID")
            val phoneNumber = json.optString("phoneNumber")
            AppLogger.i(TAG, "getSignInAccount: $accountID $phoneNumber")
            return Single.just(AccountResponse(true, "PHONE", token, phoneNumber, accountID))
        } catch (e: Exception) {
            return Single.just(AccountResponse(false, "PHONE"))
        }
    }

    /**
     * 刷新令牌
     * @return 刷新结果
     */
    override fun refreshToken(): Single<Boolean> {
        // The sub-process reply string is mapped with toBoolean, so only "true" (case-insensitive)
        // counts as success.
        if (!ProcessUtil.isMainProcess()) {
            AppLogger.i(TAG, "refreshToken sub process call")
            return ContextUtil.getApp().getIpcClient()
                .requestSingle(5, -11, null)
                .map { it.toBoolean() }
        }
        return rxSingle {
            try {
                // The coverAuthCode flag from stored server info tells startSetPassword whether a
                // password was already set; it is false if the info can't be read.
                val alreadySetPassword = hasCoverAuthCode()
                val result = PhoneLoginManager
                    .startSetPassword(context, alreadySetPassword)
                if (result) {
                    // After a successful password change the stored server info is cleared, so
                    // getSignInAccount then reports signed out until the next login.
                    SpUtils.setServerInfo(null)
                    AppLogger.i(TAG, "refreshToken success")
                    return@rxSingle true
                } else {
                    AppLogger.d(TAG, "refreshToken failed")
                    return@rxSingle false
                }
            } catch (e: Exception) {
                if (e is CodedException && e.getCode() == 10030) {
                    AppLogger.w(TAG, "user canceled set password")
                } else {
                    AppLogger.e(TAG, "set Password failed with error", e)
                }
                return@rxSingle false
            }
        }
    }

    /**
     * 获取用户信息
     * @param params 参数
     * @return 用户信息
     */
    override fun getUserInfo(params: Bundle): Single<UserInfoResponse> {
        try {
            val userInfoStr = SpUtils.getServerInfo()
            val userInfo = JSONObject(userInfoStr)
            // A missing accountID becomes 0 through optLong; an unparsable string gives an empty
            // UserInfoResponse instead of an error.
            val user = UserInfoResponse().also { it.accountID = userInfo.optLong("accountID") }
            return Single.just(user)
        } catch (e: Exception) {
            return Single.just(UserInfoResponse())
        }
    }

    /**
     * 登出
     * @return 登出结果
     */
    override fun logout(): Completable {
        if (!ProcessUtil.isMainProcess()) {
            AppLogger.i(TAG, "logout sub process call")
            return ContextUtil.getApp().getIpcClient()
                .requestSingle(5, -9, null)
                .ignoreElement()
        }
        return rxCompletable {
            // Server info is cleared only when startLogout returns true; the Completable completes
            // either way, and only a thrown exception makes it fail.
            val result = PhoneLoginManager.startLogout(context)
            if (result) {
                SpUtils.setServerInfo(null)
                AppLogger.i(TAG, "successfully logout user")
            }
        }
    }

    /**
     * 删除账号
     * @return 删除结果
     */
    override fun deleteAccount(): Single<Boolean> {
        if (!ProcessUtil.isMainProcess()) {
            AppLogger.i(TAG, "deleteAccount sub process called")
            return ContextUtil.getApp().getIpcClient()
                .requestSingle(5, -12, null)
                .map { it.toBoolean() }
        } else {
            AppLogger.i(TAG, "deleteAccount main process call")
            return rxSingle {
                // On success, every account-related preference is reset (server info, role id to
                // -1, user info, prefill phone number), and the support provider is then told
                // about the deletion.
                val result = DeleteAccountManager.getInstance().startDeleteAccount(context)
                AppLogger.i(TAG, "deleteAccount successfully: $result")
                if (result) {
                    SpUtils.setServerInfo(null)
                    SpUtils.setRoleId(-1)
                    SpUtils.setUserInfo(null)
                    SpUtils.setAuthPrefillPhoneNumber(null)
                    ISupportProvider.FACTORY.resolve().onAccountDeleted()
                }
                result
            }
        }
    }

    /**
     * 获取推荐人信息
     * @param referer referer
     * @param silently 是否静默
     * @return 推荐人信息
     */
    override fun getRefererInfo(
        referer: String,
        silently: Boolean
    ): Single<String> {
        return Single.just("")
    }

    /**
     * 创建API Actor
     * 
     * @return API Actor
     */
    override fun createApiActor(): ApiActor {
        // Uses the global ContextUtil context, so this works even before init.
        return PhoneAccountApiActor(ContextUtil.getContext())
    }

    /**
     * 初始化
     * 
     * @param context 上下文
     */
    override fun init(context: Context) {
        // Stored for the main-process flows, which would throw
        // UninitializedPropertyAccessException if called before this.
        this.context = context
    }

    /**
     * 设置直接登录
     * 
     * @param enable 是否支持直接登录
     */
    override fun setDirectLoginEnabled(enable: Boolean) {
        // DirectLoginManager is always given the application context, not the context passed to
        // init.
        val processContext = ContextUtil.getContext().applicationContext
        DirectLoginManager.init(processContext, enable)
    }

    /**
     * 账号移除回调
     */
    override fun onAccountRemoved() {
    }

    /**
     * 账号变更回调
     */
    override fun onAccountChanged() {}

    /**
     * 登录取消回调
     */
    override fun onLoginCancelled() {}

    /**
     * 创建空账号信息Maybe
     * 
     * @return 空账号信息Maybe
     */
    fun emptyAccountMaybe(): Maybe<AccountResponse> {
        return Maybe.empty<AccountResponse>()
    }

    companion object {
        private const val TAG = "PhoneAccountProvider"
    }

    /**
     * 检查是否已设置Cover AuthCode
     * 
     * @return 是否已设置密码
     */
    private fun hasCoverAuthCode(): Boolean {
        // Any failure to read or parse stored server info is logged and leaves the result false.
        var result = false
        try {
            val userInfo = JSONObject(SpUtils.getServerInfo())
            result = userInfo.optBoolean("coverAuthCode")
            AppLogger.i(TAG, "setPassword type hasSetPassword: $result")
        } catch (e: Exception) {
            AppLogger.i(TAG, "get coverAuthCode failed, ${e.message}")
        }
        return result
    }

    /**
     * 检查登录是否过期
     * 
     * @return 是否过期（超过30天）
     */
    private fun isLoginExpired(): Boolean {
        // With no stored user info the login is treated as not expired; only a stored login can
        // age out.
        val userInfoStr = SpUtils.getUserInfo()
        if (userInfoStr.length == 0) {
            return false
        }
        val savedTime = SpUtils.getLastLoginTime()
        // Milliseconds are converted to whole days by integer division, so 30.9 days becomes 30
        // and is not expired, while 31 days is.
        val diff = (System.currentTimeMillis() - savedTime) / 1000 / 60 / 60 / 24
        AppLogger.i(TAG, "isLoginExpires diff: $diff days")
        return diff > 30
    }

    /**
     * 保存服务器信息
     *
     * @param serverInfo 服务器信息JSON字符串
     */
    private fun saveServerInfo(serverInfo: String?) {
        // Defaults apply if parsing fails: an empty phone number and a null game server URL, and
        // both are still written below.
        var phoneNumber = ""
        var gameServerUrl: String? = null
        try {
            // 解析响应内容保存在本地
            val authResponseJson = JSONObject(serverInfo)
            // The number is read as a long and turned back into text, so a missing field becomes
            // "0".
            phoneNumber = authResponseJson.optLong("phoneNumber").toString()
            AppLogger.i(TAG, "get user phone number: $phoneNumber")
            gameServerUrl = "https://" + authResponseJson.optString("ip") +
                    ":" + authResponseJson.optString("webPort") + "/"
            AppLogger.i(TAG, "get game server url: $gameServerUrl")
        } catch (e: Exception) {
            AppLogger.e(TAG, "get info from server response failed", e)
        }
        // Only an 11-character number is passed on, as the seven characters at indices 3 through
        // 9; "0" or an empty value skips this step.
        if (phoneNumber.length == 11) {
            // 把手机号中间七位交给日志模块
            AppLogger.userIdHolder.setUserId(ContextUtil.getContext(), phoneNumber.substring(3, 10))
        }
        // Both values are saved even after a parse failure, which overwrites earlier ones with ""
        // and null.
        SpUtils.setAuthPrefillPhoneNumber(phoneNumber)
        SpUtils.setGameServerUrl(gameServerUrl)
    }
}
