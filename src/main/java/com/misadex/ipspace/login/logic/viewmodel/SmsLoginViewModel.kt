/*
 * Backs the SMS login form. Phone and code edits pass through observable delegates into
 * updateState, which copies them into state and sets loading from whether both are valid.
 * sendSmsAuthCode and smsAuthLogin each keep one Job so that only one request runs at a time. Each
 * one waits for PhoneLoginManager's privacy check before it requests a code or logs in. The
 * auth-code countdown started in init is shown on the button through onAuthCodeCountDown and is
 * cancelled in onCleared.
 */
package com.misadex.ipspace.login.logic.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.misadex.ipspace.login.R
import com.misadex.ipspace.login.logic.ErrorHandler
import com.misadex.ipspace.login.logic.LoginScreenState
import com.misadex.ipspace.login.logic.PhoneLoginManager
import com.misadex.ipspace.login.logic.SendAuthCodeBthState
import com.misadex.ipspace.login.logic.network.smsLogin
import com.misadex.ipspace.login.logic.viewmodel.base.AuthCodeViewHandler
import com.misadex.ipspace.login.logic.viewmodel.base.PhoneNumberHolder
import com.misadex.ipspace.login.utils.showToast
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import logging.Logger

class SmsLoginViewModel : ViewModel(), PhoneNumberHolder, AuthCodeViewHandler {

    // Refreshes the form state only when the value actually changes.
    override fun getPhone(): String = phoneNumber
    override fun setPhone(phone: String) { phoneNumber = phone }

    var phoneNumber: String by object : ObservableProperty<String>("") {
        // An equal value is rejected, so a repeated write does not trigger updateState.
        override fun beforeChange(property: KProperty<*>, oldValue: String, newValue: String): Boolean =
            oldValue != newValue

        override fun afterChange(property: KProperty<*>, oldValue: String, newValue: String) {
            updateState()
        }
    }

    private var inputCache = ""

    override var authCode: String by object : ObservableProperty<String>("") {
        override fun beforeChange(property: KProperty<*>, oldValue: String, newValue: String): Boolean =
            oldValue != newValue

        override fun afterChange(property: KProperty<*>, oldValue: String, newValue: String) {
            updateState()
        }
    }

    override val captchaTicket: String
        get() = "1"

    private var smsLoginJob: Job? = null
    private var sendCodeJob: Job? = null

    /**
     * This must stay above the init block. Initializers run in declaration order, and any phone or
     * code write made in init calls updateState, which writes into state.
     */
    val state = LoginScreenState()

    init {
        fillPhoneFromCache()
        setupAuthCodeHandler()
    }

    override fun onAuthCodeCountDown(secondsRemaining: Int) {
        // Each remaining-seconds value from the countdown becomes the send button's state.
        state.buttonState = SendAuthCodeBthState.fromSeconds(secondsRemaining)
    }

    override fun onCleared() {
        super.onCleared()
        cancelAuthCodeTimer()
    }

    fun isChecked(): Boolean = state.agreed

    fun setChecked(checked: Boolean) {
        state.agreed = checked
    }

    fun sendSmsAuthCode() {
        // Tracking comes before the phone check, so rejected taps are still counted.
        PhoneLoginManager.loginTrackHelper?.trackButtonClick("获取验证码")
        if (!isValidPhone()) {
            showToast(R.string.please_input_correct_number)
            return
        }
        // A code request still in flight turns repeat taps into no-ops that are only logged.
        if (sendCodeJob?.isActive == true) {
            Logger.d("SmsLoginViewModel", "sendSmsAuthCode: sending")
            return
        }
        sendCodeJob = viewModelScope.launch {
            // The check gets the current agreement. Once it passes, setChecked(true) stores it, so
            // later calls pass true.
            val isPrivacyValid = PhoneLoginManager.awaitCheckPrivacyState(isChecked())
            if (!isPrivacyValid) return@launch
            setChecked(true)
            // requestAuthCode returns a Result: a failure is reported through ErrorHandler and a
            // success shows a toast.
            requestAuthCode(phoneNumber)
                .onFailure {
                    ErrorHandler.notifyUser(it)
                }.onSuccess { _ ->
                    showToast(R.string.auth_code_sent)
                }
        }
    }

    private fun updateState() {
        state.input = phoneNumber
        state.errorMessage = authCode
        val sendButtonEnabled = isValidPhone()
        val authCodeValid = isAuthCodeValid()

        // For example, a valid phone with an invalid code leaves loading false. Both checks must
        // pass for it to be true.
        state.loading = sendButtonEnabled && authCodeValid
    }

    fun smsAuthLogin() {
        // The running-job guard comes before tracking, so repeated taps during a login are not
        // tracked.
        if (smsLoginJob?.isActive == true) return
        PhoneLoginManager.loginTrackHelper?.trackButtonClick("验证码登录")
        smsLoginJob = viewModelScope.launch {
            val isPrivacyValid = PhoneLoginManager.awaitCheckPrivacyState(isChecked())
            if (!isPrivacyValid) return@launch
            setChecked(true)
            // The phone and code are sent as they are now, with no validation in this method.
            smsLogin(phoneNumber, authCode)
        }
    }
}
