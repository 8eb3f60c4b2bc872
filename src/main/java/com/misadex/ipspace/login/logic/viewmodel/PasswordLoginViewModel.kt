/*
 * Backs the phone-and-password login screen. Assigning phoneNumber or authPasswordCode goes
 * through an observable delegate that copies both values into loginState. passwordLogin then waits
 * for the privacy check and, when it passes, marks loading and sends both values to the network
 * login call.
 */
package com.misadex.ipspace.login.logic.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.misadex.ipspace.login.logic.LoginFormState
import com.misadex.ipspace.login.logic.PhoneLoginManager
import com.misadex.ipspace.login.logic.network.passwordLogin
import com.misadex.ipspace.login.logic.viewmodel.base.PhoneNumberHolder
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class PasswordLoginViewModel : ViewModel(), PhoneNumberHolder {

    val loginState = LoginFormState()


    override fun getPhone(): String = phoneNumber
    override fun setPhone(phone: String) { phoneNumber = phone }

    var phoneNumber by PhoneNumberDelegate(instance = this)

    var authPasswordCode by AuthPasswordCodeDelegate(instance = this)

    /**
     * Kotlin runs property initializers and init blocks in source order, so this runs after both
     * delegates exist. If fillPhoneFromCache assigns phoneNumber, updateLoginState already reaches
     * loginState.
     */
    init {
        fillPhoneFromCache()
    }

    private fun updateLoginState() {
        val passwordReady = authPasswordCode.isNotEmpty()
        loginState.phone = phoneNumber
        loginState.authCode = authPasswordCode
        // Example: a phone that passes isValidPhone with an empty password gives false, and typing
        // any password character flips it to true.
        loginState.codeSending = isValidPhone() && passwordReady

    }

    fun isButtonEnabled(): Boolean = loginState.submitEnabled

    // ============== 相关动作 ================

    private var loginJob: Job? = null

    fun passwordLogin() {
        // Repeated taps while the previous launch is still running are dropped.
        if (loginJob?.isActive == true) return

        PhoneLoginManager.loginTrackHelper?.trackButtonClick("密码登录")

        loginJob = viewModelScope.launch {
            val hasAgreed = PhoneLoginManager.awaitCheckPrivacyState(isButtonEnabled())
            if (hasAgreed) {
                setLoading(true)
                // Resolves to the imported two-argument network function, not this member, which
                // takes no arguments.
                passwordLogin(phoneNumber, authPasswordCode)
            }
        }
    }

    fun setLoading(loading: Boolean) {
        loginState.submitEnabled = loading
    }

    // ======== 内部委托类（Kotlin语法关联） ========
    class PhoneNumberDelegate(initialValue: String = "", instance: PasswordLoginViewModel)
        : ObservableProperty<String>(initialValue) {

        val instance: PasswordLoginViewModel = instance

        override fun beforeChange(property: KProperty<*>, oldValue: String, newValue: String): Boolean {
            // Vetoing an unchanged value skips afterChange, so reassigning the same text causes no
            // state update.
            return oldValue != newValue
        }

        override fun afterChange(property: KProperty<*>, oldValue: String, newValue: String) {
            instance.updateLoginState()
        }
    }


    class AuthPasswordCodeDelegate(initialValue: String = "", instance: PasswordLoginViewModel)
        : ObservableProperty<String>(initialValue) {

        val instance: PasswordLoginViewModel = instance

        override fun beforeChange(property: KProperty<*>, oldValue: String, newValue: String): Boolean {
            return oldValue != newValue
        }

        override fun afterChange(property: KProperty<*>, oldValue: String, newValue: String) {
            instance.updateLoginState()
        }
    }

}
