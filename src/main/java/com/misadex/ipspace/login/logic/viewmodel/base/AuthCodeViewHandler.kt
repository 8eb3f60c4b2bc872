/*
 * Supplies default verification-code behaviour to an implementer that provides authCode,
 * captchaTicket and onAuthCodeCountDown. requestAuthCode sends the code and, on success, starts a
 * fresh countdown through AuthCodeCountDownHelper, which drives onAuthCodeCountDown.
 * setupAuthCodeHandler rejoins a countdown that is already running, and cancelAuthCodeTimer
 * removes the callback.
 */
package com.misadex.ipspace.login.logic.viewmodel.base

import com.misadex.ipspace.login.logic.network.httpRequestSendAuthCode
import com.misadex.ipspace.login.utils.AuthCodeCountDownHelper

interface AuthCodeViewHandler {

    fun isAuthCodeValid(): Boolean {
        // Exactly six digits, e.g. "012345" passes while "12345" or "12a456" fails.
        return authCode.length == 6 && authCode.all { ch -> ch.isDigit() }
    }

    val authCode: String

    val captchaTicket: String

    fun cancelAuthCodeTimer() {
        AuthCodeCountDownHelper.removeCallback(::onAuthCodeCountDown)
    }

    fun onAuthCodeCountDown(seconds: Int)

    fun startCountDown(reset: Boolean) {
        AuthCodeCountDownHelper.launchSendAuthCountDown(reset, ::onAuthCodeCountDown)
    }

    /**
     * 发送验证码
     * @param phoneNumber 手机号
     * @return 本次发送执行结果
     */
    suspend fun requestAuthCode(phoneNumber: String): Result<String> {
        // The ticket is read once, so the value sent is fixed for this request.
        val captchTicket = captchaTicket
        return httpRequestSendAuthCode(phoneNumber, captchTicket).also {
            handleSendResult(it)
            // A failed send returns its result without starting a countdown.
            if (it.isSuccess) {
                startCountDown(true)
            }
        }
    }

    private fun handleSendResult(httpResult: Result<String>) {
    }

    /**
     * 倒计时进行中时接上倒计时，发送按钮显示剩余秒数
     */
    fun setupAuthCodeHandler() {
        if (AuthCodeCountDownHelper.isCounting()) {
            // Passes false here, where requestAuthCode passes true.
            startCountDown(false)
        }
    }
}
