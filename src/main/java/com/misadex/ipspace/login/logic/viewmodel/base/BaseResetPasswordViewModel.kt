/*
 * Base view model for a reset-password screen. It holds the phone number, SMS code, new password
 * and repeated password as observable properties, and each change is copied into the AuthFormState
 * from getViewState, which also recomputes its isEnable flag. Subclasses supply that state object
 * and confirmNextStep. resetPageConfirmNextStep and sendSmsAuthCode each keep at most one running
 * job on viewModelScope. performResetPwdCheckAuth checks the SMS code first, and
 * realUpdatePassword later sends the phone, token and password already stored in the view state.
 */
package com.misadex.ipspace.login.logic.viewmodel.base

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.toast.ErrorCodeMapper
import com.misadex.ipspace.login.R
import com.misadex.ipspace.login.logic.AuthFormState
import com.misadex.ipspace.login.logic.AuthScene
import com.misadex.ipspace.login.logic.ErrorHandler
import com.misadex.ipspace.login.logic.SendAuthCodeBthState
import com.misadex.ipspace.login.logic.network.httpRequestUpdatePassword
import com.misadex.ipspace.login.logic.network.httpRequestUpdatePasswordCheckAuth
import com.misadex.ipspace.login.utils.AuthCodeCountDownHelper
import com.misadex.ipspace.login.utils.isValidPassword
import com.misadex.ipspace.login.utils.showToast
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import logging.Logger3

abstract class BaseResetPasswordViewModel : ViewModel(), AuthCodeViewHandler, PhoneNumberHolder {

    override fun getPhone(): String = phoneNumber
    override fun setPhone(phone: String) { phoneNumber = phone }

    /**
     * The four input properties share one pattern. beforeChange vetoes an assignment equal to the
     * current value, so assigning the same string again skips updateViewState. Any real change
     * pushes all four fields into the view state, not just the one that changed.
     */
    var phoneNumber: String by object : ObservableProperty<String>("") {
        override fun beforeChange(
            property: KProperty<*>,
            oldValue: String,
            newValue: String
        ): Boolean {
            return oldValue != newValue
        }

        override fun afterChange(property: KProperty<*>, oldValue: String, newValue: String) {
            updateViewState()
        }
    }

    private var smsJob: Job? = null
    private var nextStepJob: Job? = null

    abstract fun getViewState():AuthFormState

    abstract suspend fun confirmNextStep(scene: AuthScene)

    override val captchaTicket: String get() = "2"
    override var authCode: String by object : ObservableProperty<String>("") {
        override fun beforeChange(
            property: KProperty<*>,
            oldValue: String,
            newValue: String
        ): Boolean {
            return oldValue != newValue
        }

        override fun afterChange(property: KProperty<*>, oldValue: String, newValue: String) {
            updateViewState()
        }
    }

    open var authPasswordCode: String by object : ObservableProperty<String>("") {
        override fun beforeChange(
            property: KProperty<*>,
            oldValue: String,
            newValue: String
        ): Boolean {
            return oldValue != newValue
        }

        override fun afterChange(property: KProperty<*>, oldValue: String, newValue: String) {
            updateViewState()
        }
    }

    var recheckPassword: String by object : ObservableProperty<String>("") {
        override fun beforeChange(
            property: KProperty<*>,
            oldValue: String,
            newValue: String
        ): Boolean {
            return oldValue != newValue
        }

        override fun afterChange(property: KProperty<*>, oldValue: String, newValue: String) {
            updateViewState()
        }
    }

    /**
     * Countdown ticks change the send-code button only while the current scene is SmsAuthScene. In
     * any other scene the tick is ignored.
     */
    override fun onAuthCodeCountDown(count: Int) {
        when (getViewState().countdown) {
            is AuthScene.SmsAuthScene -> {
                getViewState().buttonState = SendAuthCodeBthState.fromSeconds(count)
            }
            else->{

            }
        }
    }

    private fun updateViewState() {
        val vs = getViewState()
        vs.phone = phoneNumber

        vs.authCode = authCode

        vs.authPwd = authPasswordCode
        vs.recheckPwd = recheckPassword

        // In the SMS scene, the button needs both a valid phone and a valid code. In any later
        // scene it only needs both password fields to be non-empty. For example, "a" and "b"
        // enable it, and validatePasswords catches the mismatch afterwards.
        vs.isEnable  = when(vs.countdown){
            is AuthScene.SmsAuthScene -> {
                isValidPhone() && isAuthCodeValid()
            }else->{
               authPasswordCode.isNotEmpty() && recheckPassword.isNotEmpty()
            }
        }
    }

    fun validatePasswords(): Boolean {

        // The format check runs before the equality check. Two different passwords that are both
        // badly formed therefore show password_invalid, not password_not_equal.
        if (!isValidPassword(authPasswordCode) || !isValidPassword(recheckPassword)) {
            showToast(R.string.password_invalid)
            return false
        }

        if (authPasswordCode != recheckPassword) {
            showToast(R.string.password_not_equal)
            return false
        }
        return true
    }

    override fun onCleared() {
        super.onCleared()
        cancelAuthCodeTimer()
    }

    //忘记密码-验证短信验证码
    suspend fun performResetPwdCheckAuth(
        onSuccess: suspend (Result<String>) -> Unit,
    ) {
        coroutineScope {
            // sending stays true while the check request runs and is reset once a result has been
            // handled.
            getViewState().sending=true
            // The request and a 300 ms delay run concurrently, so the result is handled after at
            // least 300 ms. A reply in 100 ms is handled at about 300 ms. A reply in 800 ms is
            // handled at about 800 ms.
            val tokenDeferred = async { httpRequestUpdatePasswordCheckAuth(phoneNumber, authCode) }
            val minimumDelayDeferred = async { delay(300) }

            minimumDelayDeferred.await()

            val result = tokenDeferred.await()

            // onSuccess receives the whole successful Result and is called while still inside this
            // coroutineScope. The sending flag is cleared only after onSuccess returns.
            if (result.isSuccess) {
                onSuccess(result)
            } else {
                ErrorHandler.notifyUser(result.exceptionOrNull())
            }
            getViewState().sending=false
        }
    }

    /**
     * The result comes straight from the update request. On failure, false is returned at once,
     * and error reporting runs in a separately launched coroutine. The caller can therefore see
     * false before the mapped-code handling and its 2000 ms delay have finished.
     */
    suspend fun realUpdatePassword(): Boolean {
        val result = httpRequestUpdatePassword(
            getViewState().phone,
            getViewState().token,
            getViewState().authPwd
        )
        return if (result.isSuccess) {
            true
        } else {
            viewModelScope.launch {
                // A failed Result always carries an exception, so this non-null assertion holds on
                // this branch.
                val e = result.exceptionOrNull()!!
                ErrorHandler.notifyUser(e)
                when (ErrorCodeMapper.mapErrorCode(e)) {
                    // For mapped code 34, after 2000 ms the countdown is cancelled, the entered
                    // code is cleared and the screen moves back to SmsAuthScene.
                    34 -> {
                        delay(2000)
                        AuthCodeCountDownHelper.cancelCurrent()
                        getViewState().authCode = ""
                        getViewState().countdown = AuthScene.SmsAuthScene()
                    }
                }
            }
            false
        }
    }

    fun resetPageConfirmNextStep(pageState: AuthScene) {
        val existing = nextStepJob
        // A tap made while the previous confirmNextStep job is still active is logged and dropped.
        // This keeps repeated taps from running the next step twice at the same time.
        if (existing?.isActive == true) {
            Logger3.d("BaseResetPasswordViewModel","resetPageConfirmNextStep: ")
            return
        }
        nextStepJob = viewModelScope.launch {
            confirmNextStep(pageState)
        }
    }

    fun sendSmsAuthCode() {
        val existing = smsJob
        // While a send is still in flight, further requests are ignored. The phone is validated
        // before any job is launched, so an invalid number only shows a toast.
        if (existing?.isActive == true) {
            return
        }
        if (!isValidPhone()) {
            showToast(R.string.please_input_correct_number)
            return
        }
        smsJob = viewModelScope.launch {
            val result = requestAuthCode(phoneNumber)
            // let runs on the nullable exception every time. The null check inside means only
            // failures are reported to the user.
            result.exceptionOrNull().let {
                if (it != null) {
                    ErrorHandler.notifyUser(it)
                }
            }

            // The sent toast appears only on success, after any error notification above has been
            // skipped.
            if (result.isSuccess) {
                showToast(R.string.auth_code_sent)
            }

        }
    }
}
