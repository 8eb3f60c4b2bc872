package com.misadex.ipspace.login.logic.viewmodel.base

import com.misadex.ipspace.login.logic.network.httpRequestSendAuthCode
import com.misadex.ipspace.login.utils.AuthCodeCountDownHelper

interface AuthCodeViewHandler {

    fun isAuthCodeComplete(): Boolean {
        // True only for exactly six characters that are all digits: "123456" passes, while "12345"
        // and "12a456" fail. Char.isDigit also accepts non-ASCII Unicode digits.
        return getAuthCode2().length == 6 && getAuthCode2().all { ch -> ch.isDigit() }
    }

    fun getAuthCode2(): String

    fun getCaptchaTicket(): String

    fun observeCountDown() {
        AuthCodeCountDownHelper.removeCallback(::onAuthCodeCountDown)
    }

    fun onAuthCodeCountDown(seconds: Int)

    fun startCountDown(reset: Boolean) {
        AuthCodeCountDownHelper.startCountDown(reset, ::onAuthCodeCountDown)
    }

    /**
     * 更新发送按钮的可用状态
     */
    fun setSendButtonEnabled(enable: Boolean)

    /**
     * 发送验证码
     * @param phoneNumber 手机号
     * @return 本次发送执行结果
     */
    suspend fun sendAuthCode(phoneNumber: String): Result<String> {
        // The captcha ticket is read once and sent with the phone number in the same request.
        val captchTicket = getCaptchaTicket()
        return httpRequestSendAuthCode(phoneNumber, captchTicket).also {
            handleSendResult(it)
            if (it.isSuccess) {
                setSendButtonEnabled(true)
            }
        }
    }

    private fun handleSendResult(httpResult: Result<String>) {
    }

    /**
     * 倒计时进行中时禁用发送按钮
     */
    fun resetSendButtonIfIdle() {
        if (AuthCodeCountDownHelper.isCounting()) {
            setSendButtonEnabled(false)
        }
    }
}
