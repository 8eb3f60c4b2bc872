/*
 * Shows login and binding errors as toasts on the main thread and reports whether the caller
 * should skip its default logic. Network errors and coroutine timeouts produce a network-unstable
 * toast. Other errors are mapped to a numeric code, which selects a localized message and the
 * handled flag. Codes 32 and 35 and any unlisted codes are also sent to the issue reporter.
 */
package com.misadex.ipspace.login.logic

import android.content.Context
import com.misadex.ipspace.login.R
import com.misadex.ipspace.login.utils.showToast
import com.wx.desktop.core.exception.NetworkErr
import com.wx.desktop.core.httpapi.model.UserAuthRequest
import com.wx.desktop.core.util.ContextUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.withContext
import logging.Logger3
import app.toast.ErrorCodeMapper

object ErrorHandler {

    /**
     * This is resolved from the application on every access, so the object holds no Context of its
     * own.
     */
    private val context: Context
        get() = ContextUtil.getApplication()

    suspend fun notifyUser(toastMessage: String?) = withContext(Dispatchers.Main) {
        // Null or empty text shows nothing rather than a blank toast.
        if (toastMessage.isNullOrEmpty()) return@withContext
        showToast(toastMessage)
    }


    /**
     * @param loginRequest 带上请求参数，可用于错误码区分
     * @param scene 区分登录、绑定等
     * @return true 错误已被接管 false 可继续走默认逻辑
     */
    suspend fun notifyUser(
        error: Throwable?,
        loginRequest: UserAuthRequest? = null,
        scene: String = "login"
    ): Boolean {
        return withContext(Dispatchers.Main) {
            if (error == null) return@withContext false
            // Both count as handled, so code mapping and issue reporting are skipped for them.
            if (error is NetworkErr || error is TimeoutCancellationException) {
                showToast(R.string.network_not_stable)
                return@withContext true
            }
            // This stays false for codes 30, 33, 36, 37 and 39, which only show a toast and let
            // the caller continue.
            var handled = false
            val code = ErrorCodeMapper.mapErrorCode(error)
            val msg = when (code) {
                30, 37 -> {
                    context.getString(R.string.account_or_pwd_incorrect)
                }
                33 -> {
                    context.getString(R.string.no_user_cant_login)
                }
                34 -> {
                    handled = true
                    context.getString(R.string.reset_pwd_token_timeout)
                }
                36 -> {
                    context.getString(R.string.auth_code_incorrect)
                }
                38 -> {
                    handled = true
                    context.getString(R.string.auth_code_send_times_over_limit)
                }
                39 -> {
                    // Auth scene 2 inserts the auth-code label and 3 the password label. Any other
                    // scene, or a null request, inserts an empty string.
                    val wrongInput = when (loginRequest?.authScene) {
                        2 -> {
                            context.getString(R.string.auth_code)
                        }
                        3 -> {
                            context.getString(R.string.password)
                        }
                        else -> ""
                    }
                    context.getString(R.string.incorrect_times_over_limit, wrongInput)
                }
                41 -> {
                    handled = true
                    context.getString(R.string.phone_already_bind_other_account)
                }
                42 -> {
                    handled = true
                    context.getString(R.string.account_already_bind_phone)
                }
                43 -> {
                    handled = true
                    context.getString(R.string.please_login_with_phone_number)
                }
                // These codes and unknown ones put the code into the message. For example, code 35
                // with scene "bind" uses bind_final_error with "35", and any other scene uses
                // login_final_error.
                32, 35 -> {
                    Logger3.issueReporter.issue("PhoneLoginManager 一键验证异常, scene = $scene ,code = $code", error)
                    handled = true
                    if (scene == "bind") {
                        context.getString(R.string.bind_final_error, code.toString())
                    }else {
                        context.getString(R.string.login_final_error, code.toString())
                    }

                }
                else -> {
                    Logger3.issueReporter.issue("PhoneLoginManager 未知异常, code ${code}", error)
                    handled = true
                    if (scene == "bind") {
                        context.getString(R.string.bind_final_error, code.toString())
                    }else {
                        context.getString(R.string.login_final_error, code.toString())
                    }
                }
            }
            // The toast is shown whatever the handled flag says, so false only means the caller
            // may add its own handling.
            showToast(msg)
            return@withContext handled
        }
    }
}
