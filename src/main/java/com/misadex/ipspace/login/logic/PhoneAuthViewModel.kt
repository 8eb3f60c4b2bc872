/*
 * Runs the phone login and phone bind sheet: page state lives in one AuthPageState, and the UI
 * reads it through getNavigator. showDirectLoginPage and showDirectBindPage set a delayed loading
 * flag, open the "direct" route and suspend on DirectLoginManager.preLogin. On success they show
 * the one-key page, whose TokenCallback passes tokens to directLogin or directBind. On failure, or
 * when the user picks another way, control falls back to the sms or password route (login) or to
 * sms_bind (bind). Every route change goes through navigate, which also clears firstPage on the
 * first non-initial move.
 */
package com.misadex.ipspace.login.logic

import app.account.AccountApi
import android.app.Activity
import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.misadex.ipspace.login.R
import com.misadex.ipspace.login.logic.direct.DirectLoginManager
import com.misadex.ipspace.login.logic.network.directBind
import com.misadex.ipspace.login.logic.network.directLogin
import com.misadex.ipspace.login.utils.showBindPrivacyDialog
import com.misadex.ipspace.login.utils.showLoginPrivacyDialog
import com.rich.oauth.callback.TokenCallback
import com.rich.oauth.core.RichAuth
import com.wx.desktop.common.util.SpUtils
import com.wx.desktop.core.util.ContextUtil
import app.ui.dialog.LoadingViewDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import logging.Logger3
import org.json.JSONObject

private const val TAG = "PhoneLoginManager_PhoneAuthViewModel"

class PhoneAuthViewModel : ViewModel() {
    /**
     * Holds loginMode, autoLogin, privacyAgreed and rememberAccount; it is the only page state the
     * UI sees, and it is written from coroutines in viewModelScope.
     */
    private val navigator = AuthPageState()
    /**
     * Set by goToForgetPassword and read by onCloseForgetPage to choose between returning to the
     * password route and closing the sheet.
     */
    private var insideLogin: Boolean = false
    /**
     * Only the most recent loading change is kept, so a new call can cancel a pending one.
     */
    private var loadingJob: Job? = null
    /**
     * Starts true and is only ever set to false, by navigate with first=false.
     */
    private var firstPage = true

    init {
        // A logged-in account starts with privacy already agreed.
        navigator.privacyAgreed = AccountApi.get().isLoggedIn
    }

    fun getNavigator(): AuthPageState = navigator

    fun getFirstPage() = firstPage

    fun onLoginModeChanged(mode: String) {
        Logger3.logger.i(TAG, "login mode $mode, firstPage=$firstPage")
    }

    private fun setFirstPage(firstPage: Boolean) {
        this.firstPage = firstPage
    }

    private fun setDirectLoginPageLoading(loading: Boolean) {
        // Cancelling first stops a delayed "true" from landing after a later "false": true then
        // false within 100ms cancels the first job during its delay, so autoLogin never becomes
        // true.
        loadingJob?.cancel()
        loadingJob = viewModelScope.launch {
            // Only turning loading on waits 150ms, so a preLogin that ends sooner never shows the
            // loader; turning it off is immediate.
            if (loading) delay(150L)
            if (navigator.autoLogin != loading) {
                Logger3.logger.d(TAG, "set loading $loading")
                navigator.autoLogin = loading
            }
        }
    }

    /**
     * Passes first=true so opening a route leaves firstPage untouched; the route is returned for
     * the caller's own use.
     */
    fun openRoute(route: String): String {
        navigate(route, first = true)
        return route
    }

    private fun navigate(route: String, first: Boolean = false): Job {
        // The route change is posted to the main dispatcher, so loginMode is not yet updated when
        // this returns.
        return viewModelScope.launch(Dispatchers.Main) {
            navigator.loginMode = route
            Logger3.logger.i(TAG, "navigate to $route, first=$first")
            // The first navigation not marked first ends the first-page state for good.
            if (firstPage && !first) {
                setFirstPage(false)
            }
        }
    }

    fun parseLoginParams(params: String?) {
        if (params != null) {
            Logger3.logger.d(TAG, "parseLoginParams: params=$params")
            var showBanner = false
            // Parse failures leave showBanner false but still fall through to the assignments
            // below; a missing preSelectRoleId gives 0 through optInt.
            try {
                val jsonObject = JSONObject(params)
                showBanner = jsonObject.optBoolean("showPromotionalBanner")
                PhoneLoginManager.actionResultCode = jsonObject.optInt("preSelectRoleId")
                Logger3.logger.d(TAG, "parseLoginParams: showBanner=$showBanner, selectRole=${PhoneLoginManager.actionResultCode}")
            } catch (e: Exception) {
                Logger3.logger.e(TAG, "parseLoginParams: failed", e)
            }
            // rememberAccount and setReported both take the banner flag. A null params string
            // changes neither of them.
            navigator.rememberAccount = showBanner
            PhoneLoginManager.loginTrackHelper?.setReported(showBanner)
        } else {
            Logger3.logger.w(TAG, "parseLoginParams: params is null")
        }
    }

    fun onCloseForgetPage() {
        Logger3.logger.d(TAG, "onCloseForgetPage: isInsideLogin=$insideLogin")
        if (insideLogin) {
            // first=true keeps showRouteTip from tracking this return to the password route.
            closeSheetAndNavigate(route = "password", first = true)
        } else {
            closeLoginSheet()
        }
    }

    fun goToForgetPassword(insideLogin: Boolean = true): String {
        Logger3.logger.i("PhoneAuthFragment", "go to forget password page")
        // The forgotten-password click is tracked only when it comes from within the login page.
        if (insideLogin) {
            PhoneLoginManager.loginTrackHelper?.trackButtonClick("忘记密码")
        }
        this.insideLogin = insideLogin
        return openRoute("forget_password")
    }



    /**
     * Returns false without showing anything when preLogin fails. Otherwise it returns true as
     * soon as the page is requested, without waiting for a token; later results arrive through the
     * callback.
     */
    private suspend fun tryShowTencentAuthPage(
        activity: Activity,
    ): Boolean {
        val preAuthResult = DirectLoginManager.preLogin(activity)
        if (!preAuthResult) {
            Logger3.logger.w(TAG, "pre login failed, show auth code login")
            return false
        }
        Logger3.logger.i(TAG, "pre login success, show direct login page")
        // 预取成功才弹起页面，未成功时页面回退成验证码登录
        DirectLoginManager.showDirectLoginPage(
            activity,
            navigator.rememberAccount,
            false,
            object : TokenCallback {
                private var loadingDialog: LoadingViewDialog? = null
                // Becomes true once the privacy dialog is agreed; onLoginClickStart tracks the
                // one-key click only while it is false.
                private var authPageShown = false
                override fun onAuthLoginListener(context: Context) {
                    showOneKeyLoginTip()
                    showLoginPrivacyDialog(context, onAgree = {
                        PhoneLoginManager.reportPrivacyState(false)
                        authPageShown = true
                        RichAuth.getInstance().setSecondPrivacyCallback(true)
                    })
                }

                override fun onCheckboxChecked(context: Context?, jsonObject: JSONObject?) {
                    PhoneLoginManager.reportPrivacyState(true)
                }

                override fun onCheckboxCheckedChange(checked: Boolean) {

                }

                // On a token failure the sheet falls back to the last-used login route, then the
                // auth page is closed and the error tip is shown.
                override fun onTokenFailureResult(failureResult: String?) {
                    cancelDirectLogin()
                    handleDirectAuthTokenFailure(failureResult)
                }

                override fun onLoginClickStart(context: Context?, jsonObject: JSONObject?) {
                    // The loading dialog spans click start to click complete and is dropped
                    // afterwards, so the next click builds a fresh one.
                    loadingDialog = LoadingViewDialog.Builder(context).create()
                    loadingDialog?.show()
                    if (!authPageShown) {
                        // 隐私弹窗确认时已记录过一键登录，此时authPageShown为true，不重复记录
                        showOneKeyLoginTip()
                        authPageShown = false
                    }
                }

                override fun onLoginClickComplete(context: Context?, jsonObject: JSONObject?) {
                    loadingDialog?.dismiss()
                    loadingDialog = null
                }

                override fun onPressBackListener(context: Context?) {
                    PhoneLoginManager.finishPhoneAuth()
                }

                override fun onTokenSuccessResult(token: String, carrier: String) {
                    // The token is exchanged in viewModelScope, so clearing the ViewModel cancels
                    // an exchange still in progress.
                    viewModelScope.launch {
                        directLogin(token, carrier)
                    }
                }
            },
            PhoneLoginManager::finishPhoneAuth,
            { setDirectLoginPageLoading(false) },
            {
                // The "other phone number" path closes the auth page, falls back to the last-used
                // login route and tracks the click.
                Logger3.logger.e(TAG, "direct loginWithOtherWay")
                RichAuth.getInstance().closeOauthPage()
                cancelDirectLogin()
                PhoneLoginManager.loginTrackHelper?.run {
                    trackButtonClick("其他手机号登录")
                }
            }
        )
        return true
    }

    /**
     * Mirrors tryShowTencentAuthPage for binding. Failures and the other-way path go to sms_bind,
     * and tokens go to directBind. Tracking uses bindPageTracker. No rememberAccount flag is
     * passed.
     */
    private suspend fun tryShowTencentAuthBindPage(
        activity: Activity,
    ): Boolean {
        val preAuthResult = DirectLoginManager.preLogin(activity)
        if (preAuthResult) {
            Logger3.logger.i(TAG, "pre auth success, show direct bind page")
            DirectLoginManager.showDirectBindPage(
                activity,
                false,
                object : TokenCallback {
                    private var loadingDialog: LoadingViewDialog? = null
                    private var authPageShown = false
                    override fun onAuthLoginListener(context: Context) {
                        showOneKeyBindTip()
                        showBindPrivacyDialog(context, onAgree = {
                            PhoneLoginManager.reportPrivacyState(false)
                            authPageShown = true
                            RichAuth.getInstance().setSecondPrivacyCallback(true)
                        })
                    }

                    override fun onCheckboxChecked(context: Context?, jsonObject: JSONObject?) {
                        PhoneLoginManager.reportPrivacyState(true)
                    }

                    override fun onCheckboxCheckedChange(checked: Boolean) {

                    }

                    // The bind fallback route is set before the failure tip, and the tip wording
                    // uses the bind action.
                    override fun onTokenFailureResult(failureResult: String?) {
                        navigateToSmsBind()
                        handleDirectAuthTokenFailure(failureResult, "绑定")
                    }

                    override fun onLoginClickStart(context: Context?, jsonObject: JSONObject?) {
                        loadingDialog = LoadingViewDialog.Builder(context).create()
                        loadingDialog?.show()
                        if (!authPageShown) {
                            // 隐私弹窗确认时已记录过一键绑定，此时authPageShown为true，不重复记录
                            showOneKeyBindTip()
                            authPageShown = false
                        }
                    }

                    override fun onLoginClickComplete(context: Context?, jsonObject: JSONObject?) {
                        loadingDialog?.dismiss()
                        loadingDialog = null
                    }

                    override fun onPressBackListener(context: Context?) {
                        PhoneLoginManager.finishPhoneAuth()
                    }

                    override fun onTokenSuccessResult(token: String, carrier: String) {
                        viewModelScope.launch {
                            directBind(token, carrier)
                        }
                    }
                },
                PhoneLoginManager::finishPhoneAuth,
                { setDirectLoginPageLoading(false) },
                {
                    // Closes the auth page, then moves to sms_bind and tracks the bind click.
                    Logger3.logger.e(TAG, "direct bindWithOtherWay")
                    RichAuth.getInstance().closeOauthPage()
                    navigateToSmsBind()
                    PhoneLoginManager.bindPageTracker?.run {
                        trackBindClick("其他手机号绑定")
                    }
                }
            )
            return true
        } else {
            Logger3.logger.w(TAG, "pre auth failed, show auth code bind")
            return false
        }
    }

    /**
     * Launches the bind flow. callbackStatus gets true if the one-key page was shown, or false
     * after the fallback to sms_bind has been queued.
     */
    fun showDirectBindPage(
        activity: Activity,
        callbackStatus: (Boolean) -> Unit,
    ): Job {
        return viewModelScope.launch {
            // Loading is switched on before the suspend on preLogin, so only a preLogin lasting
            // over 150ms shows it.
            setDirectLoginPageLoading(true)
            openRoute(
                "direct"
            )
            // Suspends until preLogin finishes.
            val directBindResult = tryShowTencentAuthBindPage(activity)
            if (!directBindResult) {
                // Loading must be cleared here because no auth page exists to clear it through its
                // callback.
                setDirectLoginPageLoading(false)
                navigateToSmsBind()
            }
            callbackStatus(directBindResult)
        }
    }

    /**
     * Login counterpart of showDirectBindPage; on failure it falls back to the last-used login
     * route.
     */
    fun showDirectLoginPage(
        activity: Activity,
        callbackStatus: (Boolean) -> Unit,
    ): Job {
        return viewModelScope.launch {
            setDirectLoginPageLoading(true)
            openRoute(
                route = "direct"
            )
            val directLoginResult = tryShowTencentAuthPage(activity)
            if (!directLoginResult) {
                setDirectLoginPageLoading(false)
                cancelDirectLogin()
            }
            callbackStatus(directLoginResult)
        }
    }

    fun navigateToSmsBind() {
        navigate("sms_bind")
    }

    fun cancelDirectLogin() {
        Logger3.logger.d(TAG, "cancelDirectLogin")
        // A stored last login type of 3 leads to the password route; any other value, including an
        // unset one, leads to sms.
        val defaultLoginType = SpUtils.getLastLoginType()
        when(defaultLoginType) {
            3 -> {
                navigate("password")
            }
            else -> {
                navigate("sms")
            }
        }
    }

    fun navigateToPasswordLogin() {
        closeSheetAndNavigate("password")
    }

    fun navigateToSmsLogin() {
        closeSheetAndNavigate("sms")
    }

    fun closeLoginSheet() {
        PhoneLoginManager.finishPhoneAuth()
    }

    /**
     * The first flag only affects tracking, because navigate gets its default first=false and so
     * clears firstPage either way.
     */
    private fun closeSheetAndNavigate(route: String, first: Boolean = false) {
        showRouteTip(first, route)
        navigate(route)
    }

    private fun showRouteTip(first: Boolean, route: String) {
        if (first) return
        // Nothing is tracked without a helper, for a first navigation, or for routes other than
        // sms and password.
        val helper = PhoneLoginManager.loginTrackHelper ?: return
        val name = when (route) {
            "sms" -> "验证码登录"
            "password" -> "密码登录"
            else -> return
        }
        helper.trackButtonClick(name)
    }

    /**
     * Tracks the one-key login click only if a login tracker exists; otherwise it does nothing.
     */
    private fun showOneKeyLoginTip() = PhoneLoginManager.loginTrackHelper?.trackButtonClick("一键登录")

    private fun showOneKeyBindTip() = PhoneLoginManager.bindPageTracker?.trackBindClick("一键绑定")

    /**
     * Closes the auth page and reports the raw error before building the user tip.
     */
    private fun handleDirectAuthTokenFailure(error: String?, action: String = "登录") {
        RichAuth.getInstance().closeOauthPage()
        Logger3.issueReporter.report("$TAG TencentDirectAuth onTokenFailureResult $error")
        viewModelScope.launch {
            // A null error, invalid JSON or a missing code all leave -1; for instance, an error of
            // {"code":5} yields code 5.
            var code = -1
            try {
                val jsonObject = if (error != null) JSONObject(error) else null
                code = jsonObject?.optInt("code", -1) ?: -1
            } catch (e: Exception) {
                Logger3.logger.e(TAG, "onTokenFailureResult failed: ", e)
            }
            // The resource string is formatted with the action and the code, for example the login
            // action with code 5.
            val tips = ContextUtil.getContext().getString(R.string.direct_auth_token_failure_tips, action, code)
            ErrorHandler.notifyUser(tips)
        }
    }
}
