/*
 * Handles phone-number accounts using two JSON strings kept in SpUtils: server info and user info.
 * Both are written after a successful login and read back to answer login-state queries. Login,
 * logout, account deletion and the set-password flow first check ProcessUtil.isMainProcess. From
 * any other process they forward the request over the app IPC client and return its reply; in the
 * main process they run a PhoneLoginManager or DeleteAccountManager flow inside an rxSingle
 * coroutine. Login-style results are JSON strings built by LoginResultBuilder, with code 1 for
 * success and 0 for failure.
 */
package com.misadex.ipspace.login

import app.account.AccountApi
import android.content.Context
import android.os.Bundle
import com.misadex.ipspace.login.logic.PhoneLoginManager
import com.misadex.ipspace.login.logic.delete.DeleteAccountManager
import com.misadex.ipspace.login.logic.direct.DirectLoginManager
import com.misadex.ipspace.login.logic.ipc.PhoneAccountApiActor
import com.misadex.ipspace.login.utils.LoginResultBuilder
import com.wx.desktop.api.account.AccountProvider
import com.wx.desktop.api.account.AccountResponse
import com.wx.desktop.common.ascribe.ascribeDeviceBind
import com.wx.desktop.common.track.Tracker
import com.wx.desktop.common.util.IntentDataUtil
import com.wx.desktop.common.util.SpUtils
import com.wx.desktop.core.exception.UserCancelException
import com.wx.desktop.core.httpapi.response.UserInfoResponse
import com.wx.desktop.core.util.ContextUtil
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import app.ipc.IpcHandler
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.rx2.rxSingle
import logging.Logger
import org.json.JSONException
import org.json.JSONObject
import app.util.ProcessUtil
import runtime.AppRuntime

/**
 * Acts as both AccountApi and AccountProvider. Its coroutine context comes from MainScope, so a
 * launch without an explicit dispatcher runs on the main thread under a SupervisorJob, and one
 * failing child does not cancel the others.
 */
class PhoneAccountApi(private val context: Context) : AccountApi, AccountProvider, CoroutineScope {

    private val scope = MainScope()


    /**
     * Builds a new handler on each call, using the global context from ContextUtil rather than the
     * constructor context.
     */
    override fun createApiActor(): IpcHandler = PhoneAccountApiActor(ContextUtil.getContext())

    override val accountId = "PHONE"

    // AccountProvider, the type that callers such as OppoLogoutReceiver resolve this route as
    override fun init(context: Context) = doInitOnMainProcessOnCreate(false)
    override fun getAccountInfo(): Single<AccountResponse> = getSignInAccount()
    override fun bindAccount(account: String?, force: Boolean): Single<String?> = bindAccount(0).map { it }
    override fun checkLogin(logout: Boolean): Single<String?> = getAccountAndLogin("", !logout).map { it }
    /**
     * Fire-and-forget: the Boolean result is dropped and a failure is only logged, so callers
     * cannot tell whether logout happened.
     */
    override fun logoutAccount() { logout().subscribe({}, { Logger.e("PhoneAccountApi", "logout failed", it) }) }
    override fun resetAccount() = clearAccount()
    override fun getAccountObservable(): Observable<AccountResponse> = getSignInAccount().toObservable()
    /**
     * Maps isLoggedIn to 1 when logged in and 0 otherwise.
     */
    override fun getLoginState(): Int = if (isLoggedIn) 1 else 0
    override fun loginWithToken(ott: String?, isNew: Boolean): Single<String> = getAccountAndLogin(ott.orEmpty(), !isNew)
    override fun logoutAsync(): Completable = logout().ignoreElement()
    override fun requestToken(ott: String?): Single<String> = getUserToken(false)
    override fun setGuestMode(isGuest: Boolean) { if (isGuest) clearAccount() }
    override fun clearSession() = clearAccount()

    /**
     * Builds the response only from the stored server info and makes no network call; no stored
     * info means logged out.
     */
    override fun getSignInAccount(): Single<AccountResponse> {
        val serverInfo = SpUtils.getServerInfo()
        if (serverInfo == null) {
            return Single.just(AccountResponse(false, "PHONE"))
        }

        // optString returns an empty string for a missing key, so a parsable object still reports
        // logged in with empty fields; only unparsable JSON falls back to logged out.
        return try {
            val jsonObj = JSONObject(serverInfo)
            val token = jsonObj.optString("token")
            val uid = jsonObj.optString("accountID")
            val phoneNumber = jsonObj.optString("phoneNumber")
            Logger.i("PhoneAccountApi", "getSignInAccount: $uid $phoneNumber")
            Single.just(AccountResponse(true, "PHONE", token, phoneNumber, uid))
        } catch (e: Exception) {
            Single.just(AccountResponse(false, "PHONE"))
        }
    }

    override fun machineIdLogin(preSelectRoleId: Int): Single<String> = rxSingle {
        // This call sits outside the try, so an exception from the request reaches the subscriber
        // as an Rx error instead of a code-0 result.
        val (success, responseJson) = PhoneLoginManager.requestLogin(preSelectRoleId)
        try {
            if (success) {
                val userInfo = LoginResultBuilder.buildLoginResultJson("fake_auth_code", "")
                Logger.i("PhoneAccountApi", "serverInfoResponse received")
                if (responseJson.isNullOrBlank()) {
                    throw IllegalArgumentException("login success, but server info is null")
                }

                //保存登录信息
                val serverJsonObj = JSONObject(responseJson)
                trackUserRegister(serverJsonObj, "")
                userInfo.put("serverInfo", serverJsonObj)
                userInfo.put("preSelectRoleId", preSelectRoleId)
                // Both blobs are saved. Server info drives isLoggedIn, while the user-info copy
                // holds the nested serverInfo that getUserPhone and isLoginExpires read.
                SpUtils.setServerInfo(responseJson)
                SpUtils.setUserInfo(userInfo.toString())
                saveServerResponse(responseJson)
                AppRuntime.getInstance().onAccountLogin()
                LoginResultBuilder.createBaseResultJson(1, "ok", true, userInfo)
            } else {
                // On failure the server reply is still passed back as data; a reply that does not
                // parse lands in the catch below and gives null data.
                LoginResultBuilder.createBaseResultJson(0, "ok", false, if (responseJson != null) JSONObject(responseJson) else null)
            }
        } catch (e: Throwable) {
            LoginResultBuilder.createBaseResultJson(0, "ok", false, null)
        }
    }

    /**
     * Deletes the account remotely through DeleteAccountManager and, on success, wipes local login
     * state.
     */
    override fun deleteAccount(): Single<Boolean> {

        // in sub process
        if (!ProcessUtil.isMainProcess()) {
            Logger.i("PhoneAccountApi", "deleteAccount sub process called")
            // The IPC reply is a string, and toBoolean is true only for "true" in any letter case,
            // so any other reply, including an error text, maps to false.
            return ContextUtil.getApp()
                .getIpcClient()
                .requestSingle(5, -12, null)
                .map {
                    it.toBoolean()
                }
        }

        // in main process
        Logger.i("PhoneAccountApi", "deleteAccount main process call")
        return rxSingle {
            val result = DeleteAccountManager.instance.startDeleteAccount(context)
            Logger.i("PhoneAccountApi", "deleteAccount successfully: $result")
            if (result){
                // Local state is cleared and the runtime told of logout only when deletion reports
                // true; false leaves the stored login in place.
                clearAccount()
                AppRuntime.getInstance().onAccountLogout()
            }
            result
        }
    }

    /**
     * In the main process this runs PhoneLoginManager.startSetPassword and returns whether it
     * succeeded; other processes forward the request over IPC as deleteAccount does.
     */
    override fun refreshToken(): Single<Boolean> {
        // in sub process
        if (!ProcessUtil.isMainProcess()) {
            Logger.i("PhoneAccountApi", "refreshToken sub process call")
            return ContextUtil.getApp()
                .getIpcClient()
                .requestSingle(5, -11, null)
                .map {
                    it.toBoolean()
                }
        }

        // in main process
        return rxSingle {
            try {
                val coverAuthCode = hasCoverAuthCode()
                val (result, _) = PhoneLoginManager.startSetPassword(
                    context,
                    coverAuthCode
                )
                // Clearing server info after success makes isLoggedIn false, so the user has to
                // log in again.
                if (result) {
                    //set password successfully, reset login status record
                    SpUtils.setServerInfo(null)
                    Logger.i("PhoneAccountApi", "refreshToken success")
                } else {
                    //user canceled
                    Logger.d("PhoneAccountApi", "refreshToken failed, may user canceled")
                }
                result
            } catch (e: Exception) {
                // Any exception from the flow becomes false, so subscribers never see an error
                // from this path.
                Logger.e("PhoneAccountApi", "set Password failed with error", e)
                false
            }
        }
    }

    /**
     * Reads the coverAuthCode flag from stored server info; a missing flag, no stored info or bad
     * JSON all give false.
     */
    private fun hasCoverAuthCode(): Boolean {
        val config = SpUtils.getServerInfo() ?: return false
        return try {
            val json = JSONObject(config)
            val coverAuthCode = json.optBoolean("coverAuthCode")
            Logger.i("PhoneAccountApi", "setPassword type hasSetPassword: $coverAuthCode")
            coverAuthCode
        } catch (e: Exception) {
            Logger.i("PhoneAccountApi", "get coverAuthCode failed, ${e.message}")
            false
        }
    }

    override fun refresh() {
    }

    override fun getLoginToken(referer: String, silently: Boolean): Single<String> {
        return Single.just("");
    }

    /**
     * Returns a result JSON string in every main-process case, including failure and cancellation,
     * so callers must check the code field rather than rely on onError.
     */
    override fun getAccountAndLogin(
        referrer: String,
        silently: Boolean,
        params: String?
    ): Single<String> {
        // in sub process, we need to send a message to the main process
        if (!ProcessUtil.isMainProcess()) {
            Logger.i("PhoneAccountApi", "getAccountAndLogin sub process referrer:$referrer")
            val paramObject = JSONObject()
            try {
                paramObject.put("referrer", referrer)
                paramObject.put("silently", silently)
                // Android's JSONObject.put with a null value removes the key, so a null params is
                // left out of the forwarded object.
                paramObject.put("params", params)
            } catch (e: JSONException) {
                throw RuntimeException(e)
            }

            // The main-process reply string is returned unchanged.
            return ContextUtil.getApp()
                .getIpcClient()
                .requestSingle(5, -8, paramObject.toString())
        }

        // we are in main process, we need to do login
        Logger.i(
            "PhoneAccountApi",
            "call getAccountAndLogin referrer: $referrer, silently $silently, params=$params"
        )

        //静默登录，不做三方登录操作，直接判断登录状态是否过期
        if (silently) {
            val isExpires = isLoginExpires()
            val serverInfo = SpUtils.getServerInfo()

            // Reuses the cached login only when server info exists and the login is at most 30
            // days old; no login page is shown on either branch.
            if (!isExpires && serverInfo != null) {
                //FIXME: which auth code should we use in this condition
                val resultJson = LoginResultBuilder.buildLoginResultJson("fake_auth_code", referrer)
                resultJson.put("serverInfo", JSONObject(serverInfo))
                resultJson.put("isLoginExpires", isExpires)
                val responseJson = LoginResultBuilder.createBaseResultJson(1, "ok", true, resultJson)
                Logger.i("PhoneAccountApi", "silently login success")
                return Single.just(responseJson)
            } else {
                // silently but token may expires
                val resultJson =
                    LoginResultBuilder.buildLoginResultJson("fake_auth_code", referrer, false)
                resultJson.put("isLoginExpires", isExpires)
                Logger.i(
                    "PhoneAccountApi",
                    "silently login failed, expires: $isExpires, hasServerInfo: ${serverInfo != null}"
                )
                // Returns code 0, and the isLoginExpires field lets the caller tell expiry apart
                // from missing login data.
                return Single.just(LoginResultBuilder.createBaseResultJson(0, "ok", true, resultJson))
            }
        }

        return rxSingle {
            try {
                val userInfo = LoginResultBuilder.buildLoginResultJson("fake_auth_code", referrer)

                val (success, responseJson) = PhoneLoginManager.startLoginPage(context, params)
                if (!success) {
                    // Thrown into the catch below, so a cancelled login page ends as a code-0
                    // result, the same as any other failure.
                    throw UserCancelException("user cancel")
                }

                Logger.i("PhoneAccountApi", "serverInfoResponse received")
                if (responseJson.isNullOrBlank()) {
                    throw IllegalArgumentException("login success, but server info is null")
                }

                //保存登录信息
                val jsonObj = JSONObject(responseJson)
                trackUserRegister(jsonObj, referrer)
                userInfo.put("serverInfo", jsonObj)
                if (params != null) {
                    // For params {"preSelectRoleId":3}, userInfo gets preSelectRoleId 3. A missing
                    // key, a value that isn't an int or params that fail to parse give null, and
                    // the field is omitted.
                    val preSelectRoleId: Int? = try {
                        JSONObject(params).getInt("preSelectRoleId")
                    } catch (e: Throwable) {
                        null
                    }
                    if (preSelectRoleId != null) {
                        userInfo.put("preSelectRoleId", preSelectRoleId)
                    }
                }
                // Persistence happens only after every check above has passed, so a failed login
                // leaves earlier stored data untouched.
                SpUtils.setServerInfo(responseJson)
                SpUtils.setUserInfo(userInfo.toString())
                saveServerResponse(responseJson)
                AppRuntime.getInstance().onAccountLogin()

                LoginResultBuilder.createBaseResultJson(
                    1,
                    "ok",
                    true,
                    userInfo
                )
            } catch (e: Throwable) {
                // Catches Throwable, which includes errors thrown while persisting, and turns it
                // into a code-0 result built with the same referrer.
                Logger.e("PhoneAccountApi", "getAccountAndLogin failed", e)
                val resultJson = LoginResultBuilder.buildLoginResultJson(
                    "fake_auth_code",
                    referrer,
                    false
                )
                LoginResultBuilder.createBaseResultJson(0, "ok", true, resultJson)
            }
        }
    }

    override fun refreshSession() {
        //do nothing
    }

    override fun release() {
        //do nothing
    }

    override fun getUserToken(silently: Boolean): Single<String> = Single.just("")

    /**
     * Delegates to the MainScope, which makes launch calls in this class children of that scope.
     */
    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext

    override val channelId: Int get() {
        return ContextUtil.getApp().channel
    }

    /**
     * Returns code 1 with the reply as data only when the flow succeeds and the reply is
     * non-empty. Otherwise it returns code 0 with null data, and the from argument goes straight
     * to PhoneLoginManager.
     */
    override fun bindAccount(from: Int): Single<String> {
        return rxSingle {
            val (success, responseJson) = PhoneLoginManager.startBindAccount(
                context,
                from
            )
            // A non-empty reply that isn't valid JSON throws inside rxSingle and reaches the
            // subscriber as an error.
            if (success && !responseJson.isNullOrEmpty()) {
                LoginResultBuilder.createBaseResultJson(1, "ok", true, JSONObject(responseJson))
            } else {
                LoginResultBuilder.createBaseResultJson(0, "ok", false, null)
            }
        }
    }

    /**
     * Starts DirectLoginManager initialisation on Dispatchers.Default, so the caller returns
     * before init finishes. It uses the application context, which outlives any Activity.
     */
    override fun doInitOnMainProcessOnCreate(isDebug: Boolean) {
        val context = ContextUtil.getContext().applicationContext
        launch(Dispatchers.Default) {
            DirectLoginManager.init(context, isDebug)
        }
    }

    /**
     * Fills only accountID from stored server info. optLong gives 0 when the key is missing, and
     * no stored info or bad JSON gives an empty UserInfoResponse.
     */
    override fun fetchUserInfo(params: Bundle): Single<UserInfoResponse> {
        try {
            val serverInfo = SpUtils.getServerInfo() ?: return Single.just(UserInfoResponse())
            val jsonObj = JSONObject(serverInfo)
            val accountID = jsonObj.optLong("accountID")
            val userInfoResponse = UserInfoResponse().apply {
                this.accountID = accountID
            }
            return Single.just(userInfoResponse)
        } catch (e: Exception) {
            return Single.just(UserInfoResponse())
        }
    }

    /**
     * Like deleteAccount, forwards over IPC from other processes; in the main process it runs the
     * logout flow and clears local login state only if that flow succeeds.
     */
    override fun logout(): Single<Boolean> {
        // in sub process
        if (!ProcessUtil.isMainProcess()) {
            Logger.i("PhoneAccountApi", "logout sub process call")
            return ContextUtil.getApp()
                .getIpcClient()
                .requestSingle(5, -9, null)
                .map {
                    it.toBoolean()
                }
        }

        // in main process
        return rxSingle {
            val (logoutResult, _) = PhoneLoginManager.startLogout(context)
            if (logoutResult) {
                //logout success, reset login status record
                SpUtils.setServerInfo(null)
                // Unlike clearAccount, this keeps the stored user info, last login type and
                // prefill number, and resets the promotion channel to -1.
                SpUtils.setPromotionChannel(-1)
                AppRuntime.getInstance().onAccountLogout()
                Logger.i("PhoneAccountApi", "successfully logout user");
            }
            logoutResult
        }
    }

    /**
     * Logged in means non-blank stored server info that isLoginExpires does not flag as expired.
     */
    override val isLoggedIn: Boolean get() {
        val serverInfo = SpUtils.getServerInfo()

        if (serverInfo.isNullOrBlank()) return false

        return !isLoginExpires()
    }

    /**
     * 登录是否过期
     */
    override fun isLoginExpires(): Boolean {
        // Reports not expired when there is no user info or no positive phone number, so expiry
        // applies only to logins saved with a phone number.
        if (SpUtils.getUserInfo().isEmpty()){
            return false
        }
        val phone = getUserPhone()
        if (phone <= 0) return false
        val lastTime = SpUtils.getLastLoginTime()
        // 计算出相差天数
        val diff = (System.currentTimeMillis() - lastTime) / 1000 / 60 / 60 / 24

        Logger.i("PhoneAccountApi", "isLoginExpires diff: $diff days")
        // Counts whole days by integer division: a last login 30 days and 23 hours ago gives diff
        // 30, not expired; 31 days gives 31, expired.
        return diff > 30
    }

    /**
     * Clears only local storage: it makes no server call and does not notify AppRuntime, unlike
     * logout and deleteAccount.
     */
    override fun clearAccount() {
        Logger.d("PhoneAccountApi", "清除账号缓存，关掉壁纸挂件，退出账号")
        SpUtils.setServerInfo(null)
        SpUtils.setLastLoginType(-1)
        SpUtils.setUserInfo(null)
        SpUtils.setAuthPrefillPhoneNumber(null)
    }

    /**
     * Reads serverInfo.phoneNumber nested in the stored user-info blob. optLong also parses
     * numeric strings, and a missing key, missing object or bad JSON gives 0.
     */
    private fun getUserPhone(): Long {
        val jsonStr = SpUtils.getUserInfo();
        Logger.i("PhoneAccountApi", "getUserPhone userinfo empty: ${jsonStr.isEmpty()}")
        if (jsonStr.isEmpty()) {
            return 0L
        }
        return try {
            val jsonObject = JSONObject(jsonStr)
            val serverInfo = jsonObject.optJSONObject("serverInfo")
            serverInfo?.optLong("phoneNumber") ?: 0L
        } catch (e: Exception) {
            0L
        }
    }

    /**
     * Derives the prefill phone number and the game server URL from the login reply. Both are
     * written even when parsing fails, which stores an empty prefill and a null URL in place of
     * earlier values.
     */
    private fun saveServerResponse(responseJson: String) {
        var token = ""
        var gameServerUrl: String? = null
        try {
            val jsonObj = JSONObject(responseJson)
            val phoneNumberLong = jsonObj.optLong("phoneNumber")
            Logger.i("PhoneAccountApi", "get user phone number: $phoneNumberLong")
            // optLong returns 0 for a missing phoneNumber, so the prefill value becomes "0" rather
            // than empty.
            token = phoneNumberLong.toString()
            //game server url
            gameServerUrl = "https://${jsonObj.optString("ip")}:${jsonObj.optString("webPort")}/"
            ascribeDeviceBind(jsonObj.optInt("promotionChannel", 0))
            Logger.i("PhoneAccountApi", "saveInfosOfServerResponse gameServerUrl=$gameServerUrl")
        } catch (e: Exception) {
            Logger.e("PhoneAccountApi", "get info from server response failed", e)
        }
        SpUtils.setAuthPrefillPhoneNumber(token)
        SpUtils.setGameServerUrl(gameServerUrl)
    }

    /**
     * Sends a registration event only when the reply marks the first login with isFirst true.
     * Errors are logged and swallowed, so tracking never aborts the login that calls it.
     */
    private fun trackUserRegister(jsonObj: JSONObject, referrer: String) {
        try {
            val oneway = jsonObj.optBoolean("isFirst")
            if (!oneway) {
                Logger.i("PhoneAccountApi", "trackUserRegister 非首次注册")
                return
            }
            Logger.i("PhoneAccountApi", "trackUserRegister 首次注册埋点");
            val params = Tracker.viewParams("empty").toMutableMap()
            // The enter id comes from the login referrer, which is an empty string for
            // machineIdLogin.
            val enter = IntentDataUtil.getEnterId(referrer)
            params.put("enterId", enter)
            Tracker.trackEvent("common", "userConversion", "register", params)
        } catch (e: Exception) {
            Logger.e("PhoneAccountApi", "trackUserRegister", e)
        }
    }

}
