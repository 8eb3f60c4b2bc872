/*
 * Drives phone-number sign-in, password reset and logout around one PhoneAuthActivity, using a
 * single pending CompletableDeferred to hand results from UI callbacks to suspended callers.
 * awaitPhoneAuth, startSetPassword and startLogout open the activity and suspend on authDeferred.
 * The login paths build a UserAuthRequest, and performLogin sends it off the main thread and
 * completes the deferred with the server response. finishPhoneAuth closes the UI and swaps in a
 * fresh deferred, so any success value must be completed before it runs. phoneAuthActivity is
 * lateinit and must be assigned before any method that reads it.
 */
package com.misadex.ipspace.login

import android.content.Context
import com.misadex.ipspace.login.ui.PhoneAuthActivity
import com.misadex.ipspace.login.ui.components.TosConfirmationDialog
import com.misadex.ipspace.login.utils.showToast
import com.misadex.ipspace.login.utils.tosText
import com.rich.oauth.core.RichAuth
import com.wx.desktop.api.account.AccountProvider
import com.wx.desktop.common.util.SpUtils
import com.wx.desktop.core.exception.CodedException
import com.wx.desktop.core.exception.NetworkErr
import com.wx.desktop.core.httpapi.model.AuthCodeCheckRequest
import com.wx.desktop.core.httpapi.model.ResetPwdRequest
import com.wx.desktop.core.httpapi.model.SendAuthCodeRequest
import com.wx.desktop.core.httpapi.model.UserAuthRequest
import com.wx.desktop.core.util.ContextUtil
import java.lang.ref.WeakReference
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import errorcode.ErrorCodeUtil
import org.json.JSONObject
import logging.AppLogger
import dialog.LoadingDialog

/**
 * 手机号登录管理：一键登录、短信验证码/密码登录、重置密码与退出登录
 */
object PhoneLoginManager : CoroutineScope {
    /**
     * MainScope starts launched coroutines on the main dispatcher; the object itself is the
     * CoroutineScope, so bare launch calls use this scope.
     */
    private val scope = MainScope()
    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext

    /**
     * Held weakly so this object never keeps a finished activity alive; a null from get() is
     * treated as the activity being gone.
     */
    lateinit var phoneAuthActivity: WeakReference<PhoneAuthActivity>

    /**
     * Completed with the userAuth response, or with "true" by completeAuth and performUserLogout,
     * or exceptionally with code 10030 by finishPhoneAuth(false); awaiters receive that value or
     * exception.
     */
    private var authDeferred: CompletableDeferred<String> = CompletableDeferred()
    var loggingIn: Boolean = false
    private var loginJob: Job? = null

    var tosAgreed: Boolean = false
        private set

    /**
     * 120 means idle; any lower value means a countdown is running or was cancelled midway.
     */
    private var countDown = 120
    private var countDownJob: Job? = null
    val countingDown: Boolean
        get() = countDown < 120

    fun loginWithOtherWay() {
        AppLogger.i(
            "PhoneLoginManager", "loginWithOtherWay, is Activity alive ${phoneAuthActivity.get() != null}"
        )
        RichAuth.getInstance().closeOauthPage()
        loggingIn = false
        phoneAuthActivity.get()?.requestAuthCode()
    }

    /** 从当前 countDown 起每秒在主线程回调一次，结束后重置为 120 */
    fun launchSendAuthCountDown(reset: Boolean, block: ((time: Int) -> Unit)?) {
        // Cancelling first keeps at most one ticker writing countDown.
        countDownJob?.let {
            it.cancel()
        }
        if (reset) {
            countDown = 120
        }
        // A null block only stops, and optionally resets, the timer; completeAuth and
        // handleLoginSuccess call it that way.
        block ?: return
        AppLogger.i("PhoneLoginManager", "authCountDown start from $countDown")
        // Ticks from the current value down to 0, storing each value before the callback. A job
        // cancelled after showing 87 leaves countDown at 87, and a later call without reset
        // resumes there. A full run from 120 makes 121 callbacks, then restores 120.
        countDownJob = launch {
            var i = countDown
            while (i > -1) {
                countDown = i
                withContext(Dispatchers.Main) {
                    block.invoke(countDown)
                }
                i -= 1
                delay(1000L)
            }
            countDown = 120
        }
    }


    fun completeAuth() {
        // Completed before finishPhoneAuth so the awaiter sees "true" and the success path skips
        // the exceptional completion before the deferred is replaced.
        authDeferred.complete("true")
        launchSendAuthCountDown(true, null)
        finishPhoneAuth(success = true)
    }

    suspend fun startSetPassword(context: Context, shouldSetPassword: Boolean): Boolean {
        PhoneAuthActivity.setPassword(context, shouldSetPassword)
        AppLogger.i("PhoneLoginManager", "set password action")
        // toBoolean is true only for "true", ignoring case, so any other completed value gives
        // false; a cancellation from finishPhoneAuth throws CodedException here instead.
        return authDeferred.await().toBoolean()
    }

    suspend fun updatePassword(phone: String, newPassword: String, authCode: String): Result<Unit> {
        val req = ResetPwdRequest(phone, newPassword, authCode)
        AppLogger.i("PhoneLoginManager", "update password request, phone: $phone")
        return try {
            withContext(Dispatchers.IO) {
                ContextUtil.getApp().getHttpApi().resetPassword(req)
            }
            Result.success(Unit)
        } catch (t: Throwable) {
            AppLogger.e("PhoneLoginManager", "updatePassword failed ", t)
            Result.failure(t)
        }
    }

    suspend fun updatePasswordCheckAuth(phone: String, authCode: String): Result<String> {
        // The IO call and the JSON parsing both sit inside try, so a network failure or a
        // malformed body becomes Result.failure.
        val req = AuthCodeCheckRequest(phone, authCode, "2")
        return try {
            val result = withContext(Dispatchers.IO) {
                ContextUtil.getApp().getHttpApi().checkAuthCode(req)
            }
            val json = JSONObject(result)
            val authedCode = json.optString("authCode")
            Result.success(authedCode)
        } catch (t: Throwable) {
            AppLogger.e("PhoneLoginManager", "updatePasswordCheckAuth failed: ", t)
            Result.failure(t)
        }
    }

    suspend fun startLogout(context: Context): Boolean {
        PhoneAuthActivity.logout(context)
        AppLogger.i("PhoneLoginManager", "logout action, deferred $authDeferred")
        return authDeferred.await().toBoolean()
    }

    /**
     * Returns true on success, and also when handleLoginError classifies the failure as not a
     * login exception, such as code 36; network errors and codes like 38 give false.
     */
    suspend fun sendAuthCode(phone: String, scene: String) =
        try {
            AppLogger.i("PhoneLoginManager", "send sms auth code, phone: $phone, scene: $scene")
            val request = SendAuthCodeRequest(phone, scene)
            withContext(Dispatchers.IO) {
                ContextUtil.getApp().getHttpApi().sendAuthCode(request)
            }
            showToast("验证码已发送，请注意查收")
            true
        } catch (t: Throwable) {
            AppLogger.e("PhoneLoginManager", "send sms auth code failed, phone: $phone, cause: $t")
            handleLoginError(t).not()
        }

    suspend fun awaitPhoneAuth(context: Context): String {
        PhoneAuthActivity.start(context)
        AppLogger.i("PhoneLoginManager", "PhoneAuthActivity showing")
        return authDeferred.await()
    }

    /**
     * Shows at most one toast and returns whether the error counts as a login exception. Null
     * gives false with no toast, NetworkErr gives true, and other errors are mapped by their
     * ErrorCodeUtil code. Unlisted codes fall to the generic message and return true.
     */
    fun handleLoginError(t: Throwable?): Boolean {
        t ?: return false
        if (t is NetworkErr) {
            showToast("网络不稳定，请检查使用的网络后再试")
            return true
        }
        val code = ErrorCodeUtil.getCode(t)
        val msg: String
        val isLoginException: Boolean
        when (code) {
            30, 33, 37 -> {
                msg = "账号或密码错误"
                isLoginException = false
            }

            38 -> {
                msg = "验证码发送次数超过上限"
                isLoginException = true
            }

            34 -> {
                msg = "长时间未保存密码，请重新验证"
                isLoginException = true
            }

            36 -> {
                msg = "验证码错误"
                isLoginException = false
            }

            39 -> {
                msg = "密码错误次数超限，请明日再进行验证"
                isLoginException = false
            }

            32, 35 -> {
                msg = "$code: 登陆异常（请联系客服QQ：900000001）"
                isLoginException = true
            }

            else -> {
                msg = "$code: 登陆异常（请联系客服QQ：900000001）"
                isLoginException = true
            }
        }
        showToast(msg)
        return isLoginException
    }

    fun smsCodeLogin(phoneNumber: String, authCode: String) {
        // authScene 2 with the SMS code in token; handleLoginSuccess later stores this scene as
        // the last login type.
        val request = UserAuthRequest(
            authScene = 2,
            phone = phoneNumber,
            token = authCode,
            channelId = AccountProvider.FACTORY.resolve().getChannelId()
        )
        AppLogger.i("PhoneLoginManager", "sms login action, phone $phoneNumber")
        performLogin(request)
    }

    fun loginWithPassword(phoneNumber: String, password: String) {
        // authScene 3 with the password carried in token.
        val request = UserAuthRequest(
            authScene = 3,
            phone = phoneNumber,
            token = password,
            channelId = AccountProvider.FACTORY.resolve().getChannelId()
        )
        AppLogger.i("PhoneLoginManager", "sms login action, phone $phoneNumber")
        performLogin(request)
    }

    fun directLogin(token: String, carrier: String) {
        // authScene 1 sends the carrier token and carrier name with no phone number.
        val request = UserAuthRequest(
            authScene = 1,
            carrier = carrier,
            token = token,
            channelId = AccountProvider.FACTORY.resolve().getChannelId()
        )
        AppLogger.i("PhoneLoginManager", "direct login action, carrier $carrier")
        performLogin(request)
    }

    private fun performLogin(request: UserAuthRequest) {
        // A newer request cancels an unfinished one, and the cancelled job's catch then stops at
        // ensureActive.
        loginJob?.cancel()
        val authActivity = phoneAuthActivity.get()
        // With no activity there is nothing to host the loading dialog, so the pending awaiter is
        // failed with the user-canceled error.
        if (authActivity == null) {
            finishPhoneAuth()
            return
        }
        AppLogger.i("PhoneLoginManager", "performLogin authScene: ${request.authScene}")
        val loadingDialog = LoadingDialog.Builder(authActivity).build()
        loadingDialog.show()
        loginJob = launch {
            try {
                val result = withContext(Dispatchers.IO) {
                    ContextUtil.getApp().getHttpApi().userAuth(request)
                }
                delay(300)
                // Completed before handleLoginSuccess calls finishPhoneAuth(true), which then
                // replaces an already-answered deferred.
                authDeferred.complete(result)
                loadingDialog.dismiss()
                handleLoginSuccess(request.authScene)
            } catch (t: Throwable) {
                AppLogger.e("PhoneLoginManager", "login failed: ", t)
                loadingDialog.dismiss()
                // Rethrows cancellation when this job was cancelled, so a superseded login
                // dismisses its dialog but shows no error toast.
                ensureActive()
                handleLoginError(t)
            }
        }
    }

    fun performUserLogout() {
        AppLogger.i("PhoneLoginManager", "performUserLogout, deferred $authDeferred")
        // Same order as completeAuth: complete first, then finish with success so no exceptional
        // completion is attempted.
        authDeferred.complete("true")
        finishPhoneAuth(true)
    }

    private fun handleLoginSuccess(loginType: Int) {
        // Closes the UI, records time and authScene in preferences, then resets the SMS countdown
        // to idle so the next send starts at 120.
        finishPhoneAuth(true)
        SpUtils.setLastLoginTime(System.currentTimeMillis())
        SpUtils.setLastLoginType(loginType)
        launchSendAuthCountDown(true, null)
        AppLogger.i("PhoneLoginManager", "loginSucceed")
    }

    fun finishPhoneAuth(success: Boolean = false) {
        if (success.not()) {
            // completeExceptionally does nothing on an already-completed deferred, so only an
            // unanswered awaiter sees code 10030.
            authDeferred.completeExceptionally(CodedException(10030, "user canceled"))
        }
        RichAuth.getInstance().closeOauthPage()
        phoneAuthActivity.get()?.finish()
        // After clear, get() returns null until phoneAuthActivity is reassigned, which makes
        // performLogin and loginWithOtherWay treat the activity as gone.
        phoneAuthActivity.clear()
        loggingIn = false
        // A fresh deferred for the next flow; anyone still awaiting the old one keeps the result
        // it was completed with.
        authDeferred = CompletableDeferred()
        AppLogger.i("PhoneLoginManager", "finishPhoneAuth, new deferred: $authDeferred")
    }

    /**
     * tosAgreed changes only here; showLoginPrivacyDialog reports the choice through callbacks and
     * leaves the flag alone.
     */
    fun setTosAgreedValue(value: Boolean) {
        tosAgreed = value
    }

    fun showLoginPrivacyDialog(
        context: Context,
        onNotAgree: (() -> Unit)? = null,
        onAgree: () -> Unit
    ) {
        val dialog = TosConfirmationDialog(context)
        dialog.setContent(tosText())
        // onNotAgree is wired to both the negative button and the dismiss listener, so it may run
        // more than once for one dialog; onAgree runs only from the positive button.
        dialog.setNegativeButton {
            AppLogger.i("PhoneLoginManager", "privacy disagree clicked")
            onNotAgree?.invoke()
        }
        dialog.setPositiveButton {
            AppLogger.i("PhoneLoginManager", "privacy confirm clicked")
            onAgree()
        }
        dialog.setOnDismissListener {
            AppLogger.i("PhoneLoginManager", "privacy dialog canceled")
            onNotAgree?.invoke()
        }
        dialog.show()
    }

}
