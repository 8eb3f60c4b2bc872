/*
 * Drives phone-number login by SMS code or by password, plus a password reset that moves through
 * sub pages. Input setters store raw text in fields and call refreshSubmitState, which publishes a
 * fresh copy of the state for the current route ("sms", "password" or "reset_password") with
 * submit enabled or disabled. User actions pass through interceptCheckPrivacy, which may show a
 * privacy dialog before calling PhoneLoginManager, a shared object that also holds the loggingIn
 * flag, the countdown and the activity reference. Countdown ticks are written to whichever state
 * matches the current route.
 */
package com.misadex.ipspace.login.ui

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.misadex.ipspace.login.PhoneLoginManager
import com.misadex.ipspace.login.R
import com.misadex.ipspace.login.ui.subpages.SubPageState
import com.misadex.ipspace.login.utils.isValidPassword
import com.wx.desktop.common.util.SpUtils
import com.wx.desktop.core.util.ContextUtil
import errors.getErrorCode
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import logging.AppLogger
import app.util.ToastUtil

@Suppress("unused")
class PhoneAuthViewModel : ViewModel() {

    /**
     * Each LiveData starts with a default instance and is only ever replaced by copies, which is
     * what the non-null assertions in the require helpers rely on.
     */
    private val mutableUiState = MutableLiveData(PhoneAuthUiState())
    val uiState: LiveData<PhoneAuthUiState> = mutableUiState

    private val mutableSmsState = MutableLiveData(SmsAuthState())
    val smsState: LiveData<SmsAuthState> = mutableSmsState

    private val mutablePasswordState = MutableLiveData(PasswordAuthState())
    val passwordState: LiveData<PasswordAuthState> = mutablePasswordState

    private val mutableResetState = MutableLiveData(ResetPasswordState())
    val resetState: LiveData<ResetPasswordState> = mutableResetState

    /**
     * Internal state fields
     */
    var phone: String = ""
        private set
    /**
     * Counted as legal in refreshSubmitState only when exactly 6 characters long.
     */
    var smsCode: String = ""
        private set
    var newPassword: String = ""
        private set
    /**
     * Kept private; it is only compared with newPassword in performResetPassword and validated for
     * the reset submit state.
     */
    private var confirmPassword = ""

    /**
     * UI state fields
     */
    private var smsSending = false
    /**
     * Set while interceptCheckPrivacy runs an action or waits on the privacy dialog; any action
     * requested meanwhile is dropped, not queued.
     */
    private var privacyBusy = false
    /**
     * Holds the pending setLoading update so a newer call cancels an older one.
     */
    private var loadingJob: Job? = null

    private fun requireUiState() = mutableUiState.value!!

    private fun requireSmsState() = mutableSmsState.value!!

    private fun requirePasswordState() = mutablePasswordState.value!!

    private fun requireResetState() = mutableResetState.value!!

    /**
     * Writes the shared manager flag and the UI state together so they agree;
     * interceptCheckPrivacy sets this to true before running an action.
     */
    fun setPageLoading(value: Boolean) {
        PhoneLoginManager.loggingIn = value
        mutableUiState.value = requireUiState().copy(loggingIn = value)
    }

    /**
     * Each setter stores its value and republishes submit state for the current route; on any
     * other route nothing is published.
     */
    fun setPhone(value: String) {
        phone = value
        refreshSubmitState()
    }

    fun setSmsCode(value: String) {
        smsCode = value
        refreshSubmitState()
    }

    fun setNewPassword(value: String) {
        newPassword = value
        refreshSubmitState()
    }

    fun setConfirmPassword(value: String) {
        confirmPassword = value
        refreshSubmitState()
    }

    /**
     * Turning loading on waits 200 ms, so a setLoading(false) within that window cancels it and
     * the spinner never appears; turning it off is not delayed.
     */
    fun setLoading(value: Boolean) {
        loadingJob?.cancel()
        loadingJob = viewModelScope.launch {
            if (value) {
                delay(200)
            }
            mutableUiState.value = requireUiState().copy(loading = value)
        }
    }

    /**
     * Keeps the phone, falling back to the saved prefill number when empty, and clears code and
     * passwords. Called from navigateTo before the route changes, so these setters republish the
     * old route's state.
     */
    fun cleanup() {
        PhoneLoginManager.loggingIn = false
        val phoneNumber = phone.ifEmpty { SpUtils.getAuthPrefillPhoneNumber() }
        setPhone(phoneNumber)
        AppLogger.i("PhoneAuthViewModel", "cleanup auto fill phone number $phone")
        setSmsCode("")
        setNewPassword("")
        setConfirmPassword("")
    }

    fun clearLoginState() {
        PhoneLoginManager.clearLoginState()
    }

    /**
     * The new route's submit state is not recomputed here; it is refreshed on the next setter
     * call.
     */
    fun navigateTo(route: String) {
        cleanup()
        mutableUiState.value = requireUiState().copy(
            route = route,
            tosAgreed = PhoneLoginManager.tosAgreed,
            loggingIn = PhoneLoginManager.loggingIn
        )
        AppLogger.i("PhoneAuthViewModel", "navigate to $route")
    }

    /**
     * A last login type of 3 opens the password page; 2 and every other value open the SMS page.
     */
    fun navigateToInitialPage() {
        when (SpUtils.getLastLoginType()) {
            2 -> {
                navigateTo("sms")
            }

            3 -> {
                navigateTo("password")
            }

            else -> {
                navigateTo("sms")
            }
        }
    }

    /**
     * 忘记密码：跳转到重置密码页面
     */
    fun goToForgetPassword(loggingIn: Boolean) {
        AppLogger.i("PhoneAuthViewModel", "go to forget password page")
        mutableResetState.value = requireResetState().copy(
            isFindPassword = true,
            isFromPassword = loggingIn,
            subPage = SubPageState.FindPasswordPage(R.string.find_account_password),
        )
        navigateTo("reset_password")
    }

    /**
     * The newPassword field doubles as the login password on the password page.
     */
    fun passwordLogin() {
        interceptCheckPrivacy {
            PhoneLoginManager.loginWithPassword(phone, newPassword)
        }
    }

    /**
     * The smsSending flag stops overlapping sends; the scene code comes from the route, and routes
     * other than sms and reset_password send nothing.
     */
    fun sendSmsAuthCode() {
        interceptCheckPrivacy {
            if (smsSending) {
                return@interceptCheckPrivacy
            }
            smsSending = true
            // 短信验证码场景：1 登录，2 重置密码
            val scene = when (requireUiState().route) {
                "sms" -> "1"
                "reset_password" -> "2"
                else -> return@interceptCheckPrivacy
            }
            // The number is checked inside the coroutine; smsSending is cleared after an invalid
            // number or after the send, and the countdown starts only when the send reports
            // success.
            viewModelScope.launch {
                if (!isPhoneNumberValid()) {
                    showToast(R.string.please_input_correct_number)
                    smsSending = false
                    return@launch
                }
                val result = PhoneLoginManager.sendAuthCode(phone, scene)
                if (result) {
                    launchAuthCodeCountdown()
                }
                smsSending = false
            }
        }
    }

    fun smsAuthLogin() {
        interceptCheckPrivacy {
            PhoneLoginManager.smsCodeLogin(phone, smsCode)
        }
    }

    /**
     * A mismatch shows a toast and leaves the sub page unchanged; otherwise the flow may advance.
     */
    private fun performResetPassword() {
        if (newPassword != confirmPassword) {
            showToast(R.string.password_not_equal)
            return
        }

        viewModelScope.launch {
            mayUpdatePasswordAndMoveForward()
        }
    }

    /**
     * Shows reset loading around the check, waits 300 ms after the result, then on success stores
     * the returned string as errorMessage and tries to advance; failures go to the manager's error
     * handler, and loading is cleared in both cases.
     */
    private fun performResetPwdCheckAuth() {
        viewModelScope.launch {
            mutableResetState.value = requireResetState().copy(loading = true)
            val result = PhoneLoginManager.updatePasswordCheckAuth(phone, smsCode)
            delay(300)
            if (result.isSuccess) {
                mutableResetState.value = requireResetState().copy(errorMessage = result.getOrDefault(""))
                mayUpdatePasswordAndMoveForward()
            } else {
                PhoneLoginManager.handleLoginError(result.exceptionOrNull())
            }
            mutableResetState.value = requireResetState().copy(loading = false)
        }
    }

    /**
     * Receives the sub page the reset screen reports. On LoginPage the phone is saved as the
     * prefill value that cleanup later reads.
     */
    fun onPageStateChanged(pageState: SubPageState) {
        when (pageState) {
            is SubPageState.FindPasswordPage -> {
                performResetPwdCheckAuth()
            }

            is SubPageState.SetPasswordPage -> {
                performResetPassword()
            }

            is SubPageState.LoginPage -> {
                SpUtils.setAuthPrefillPhoneNumber(phone)
                if (requireResetState().isFromPassword) {
                    navigateTo("password")
                } else {
                    PhoneLoginManager.completeAuth()
                }
            }
        }
    }

    /**
     * Example: an 11-character phone starting with '1' plus a 6-character code enables SMS submit,
     * while a 5-character code disables it. On reset_password, FindPasswordPage uses that same
     * phone-and-code test and other sub pages need both passwords valid; equality is checked only
     * in performResetPassword.
     */
    private fun refreshSubmitState() {
        when (requireUiState().route) {
            "sms" -> {
                val codeLegal = smsCode.length == 6
                mutableSmsState.value = requireSmsState().copy(
                    phone = phone,
                    smsCode = smsCode,
                    submitEnabled = isPhoneNumberValid() and codeLegal
                )
            }

            "password" -> {
                val passwordLegal = newPassword.isNotEmpty()
                mutablePasswordState.value = requirePasswordState().copy(
                    phone = phone,
                    password = newPassword,
                    submitEnabled = isPhoneNumberValid() && passwordLegal
                )
            }

            "reset_password" -> {
                val codeLegal = smsCode.length == 6
                val smsEnabled = isPhoneNumberValid() && codeLegal
                val passwordValid =
                    newPassword.isValidPassword() && confirmPassword.isValidPassword()
                mutableResetState.value = requireResetState().copy(
                    phone = phone,
                    smsCode = smsCode,
                    newPassword = newPassword,
                    confirmPassword = confirmPassword,
                    submitEnabled = if (requireResetState().subPage is SubPageState.FindPasswordPage) {
                        smsEnabled
                    } else {
                        passwordValid
                    }
                )
            }
        }
    }

    /**
     * Three paths: with no activity the action runs at once; when the shared loggingIn flag is
     * false the privacy dialog runs first, its dismiss callback only clearing the busy flag;
     * otherwise the action runs at once. The block runs synchronously, so the busy flag is cleared
     * as soon as it returns, not when work it launches finishes.
     */
    private fun interceptCheckPrivacy(block: () -> Unit) {
        if (privacyBusy) return
        privacyBusy = true
        val activity = PhoneLoginManager.phoneAuthActivity.get() ?: run {
            setPageLoading(true)
            block()
            privacyBusy = false
            return
        }

        if (!PhoneLoginManager.loggingIn) {
            PhoneLoginManager.showPrivacyDialog(activity, { privacyBusy = false }) {
                setPageLoading(true)
                block()
                privacyBusy = false
            }
        } else {
            setPageLoading(true)
            block()
            privacyBusy = false
        }
    }

    /**
     * Checks only length and first character, not that the rest are digits.
     */
    private fun isPhoneNumberValid(): Boolean {
        return (phone.length == 11) && (phone.firstOrNull() == '1')
    }

    /**
     * init passes false for isResend. Ticks reach the SMS state, or the reset state only while on
     * FindPasswordPage; other routes ignore them.
     */
    private fun launchAuthCodeCountdown(isResend: Boolean = true) {
        PhoneLoginManager.launchCountdown(isResend) { millis ->
            val countDown = CountDown.from(millis)
            when (requireUiState().route) {
                "sms" -> {
                    mutableSmsState.value = requireSmsState().copy(countDown = countDown)
                }

                "reset_password" -> {
                    if (requireResetState().subPage is SubPageState.FindPasswordPage) {
                        mutableResetState.value = requireResetState().copy(countDown = countDown)
                    }
                }
            }
        }

    }

    /**
     * isFindPassword picks which sub page performs the real update: when false, the update happens
     * on FindPasswordPage; when true, on SetPasswordPage and FindPasswordPage just advances. A
     * failed update yields null, leaving subPage unchanged.
     */
    private suspend fun mayUpdatePasswordAndMoveForward() {
        val isSmsCheckOnly = !requireResetState().isFindPassword
        val nextPageState = when (requireResetState().subPage) {
            is SubPageState.FindPasswordPage -> {
                if (isSmsCheckOnly) {
                    if (realUpdatePassword()) {
                        requireResetState().nextPage
                    } else {
                        null
                    }
                } else {
                    requireResetState().nextPage
                }
            }

            is SubPageState.SetPasswordPage -> {
                if (isSmsCheckOnly) {
                    requireResetState().nextPage
                } else {
                    if (realUpdatePassword()) {
                        requireResetState().nextPage
                    } else {
                        null
                    }
                }
            }

            else -> {
                null
            }
        }
        if (nextPageState != null) {
            mutableResetState.value = requireResetState().copy(subPage = nextPageState)
        }
    }

    /**
     * Sends the code from the published reset state, not the smsCode field.
     */
    private suspend fun realUpdatePassword(): Boolean {
        val result = PhoneLoginManager.updatePassword(
            phone,
            requireResetState().smsCode,
            newPassword,
        )
        return if (result.isSuccess) {
            true
        } else {
            // The failure branch launches a separate coroutine so false is returned at once. When
            // the error code equals 34, after 2 seconds the countdown is restarted with no tick
            // callback and the reset state is rebuilt, keeping only the flags and phone.
            viewModelScope.launch {
                val error = result.exceptionOrNull()!!
                PhoneLoginManager.handleLoginError(error)
                if (34 == error.getErrorCode()) {
                    delay(2000L)
                    val isFindPassword = requireResetState().isFindPassword
                    PhoneLoginManager.launchCountdown(true, null)
                    val isFromPassword = requireResetState().isFromPassword
                    mutableResetState.value = ResetPasswordState(
                        isFindPassword = isFindPassword,
                        isFromPassword = isFromPassword,
                        phone = phone,
                        subPage = if (isFindPassword) {
                            SubPageState.FindPasswordPage()
                        } else {
                            SubPageState.SetPasswordPage()
                        }
                    )
                }
            }

            false
        }
    }

    companion object {
        /**
         * Uses the application context from ContextUtil, so no activity is needed to show the
         * toast.
         */
        private fun showToast(resId: Int) {
            ToastUtil.showShort(ContextUtil.getContext(), ContextUtil.getContext().getString(resId))
        }
    }

    /**
     * When the manager reports a countdown already running, ticks are reattached to this instance
     * without the resend flag.
     */
    init {
        if (PhoneLoginManager.isCountingDown()) {
            launchAuthCodeCountdown(false)
        }
    }
}
