/*
 * Runs the reset-password flow: confirmNextStep handles the scene held in pageState.countdown and
 * advances it with nextStep after a successful SMS check or password update. At the reset scene it
 * finishes phone auth instead, and retryLastAction re-runs only that final scene.
 */
package com.misadex.ipspace.login.logic.viewmodel

import com.misadex.ipspace.login.logic.AuthFormState
import com.misadex.ipspace.login.logic.AuthScene
import com.misadex.ipspace.login.logic.PhoneLoginManager
import com.misadex.ipspace.login.logic.viewmodel.base.BaseResetPasswordViewModel
import com.wx.desktop.common.util.SpUtils

/**
 * 「重置密码」流程VM：短信验证 → 更新密码
 */
class ResetPasswordViewModel : BaseResetPasswordViewModel() {
    private val pageState = AuthFormState()

    init {
        setupAuthCodeHandler()
        fillPhoneFromCache()
    }

    override fun getViewState(): AuthFormState {
        return pageState
    }

    fun retryLastAction(): Boolean {
        // The countdown field holds the current AuthScene, and for any other scene nothing is
        // retried and false is returned.
        val scene = pageState.countdown
        return if (scene is AuthScene.ResetPasswordScene) {
            resetPageConfirmNextStep(scene)
            true
        } else false
    }

    override suspend fun confirmNextStep(scene: AuthScene) {
        // Cleared before branching, so every scene, including one that does no further work,
        // leaves sending false.
        pageState.sending = false
        when (scene) {
            is AuthScene.ResetPasswordScene -> {
                SpUtils.setAuthPrefillPhoneNumber(phoneNumber)
                PhoneLoginManager.completePhoneAuth()
            }

            is AuthScene.SetPasswordScene -> {
                // Validation gates the password update; the step advances only when the update succeeds.
                if (validatePasswords() && realUpdatePassword())
                    pageState.countdown = pageState.nextStep()
            }

            is AuthScene.SmsAuthScene -> {
                // The token is stored inside the auth-check callback, so the step advances only when
                // the auth check succeeds.
                performResetPwdCheckAuth { authCodeResult ->
                    pageState.token = if (authCodeResult.isFailure) "" else authCodeResult.getOrThrow()
                    // On failure the stored token is overwritten and countdown keeps the SMS
                    // scene, so the user stays on this step.
                    if (authCodeResult.isSuccess)
                        pageState.countdown = pageState.nextStep()
                }
            }
        }
    }
}
