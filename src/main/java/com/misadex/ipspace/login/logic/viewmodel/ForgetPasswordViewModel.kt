/*
 * Drives the forgotten-password flow over one shared AuthFormState: each confirmNextStep call
 * handles the current scene, and the handler then moves the state's countdown field to the step
 * returned by mapResetStep.
 */
package com.misadex.ipspace.login.logic.viewmodel

import com.misadex.ipspace.login.logic.AuthFormState
import com.misadex.ipspace.login.logic.AuthScene
import com.misadex.ipspace.login.logic.viewmodel.base.BaseResetPasswordViewModel
import com.wx.desktop.common.util.SpUtils

/**
 * 「忘记密码」流程VM：手机号+短信验证 → 重置密码
 */
class ForgetPasswordViewModel : BaseResetPasswordViewModel() {
    private val pageState = AuthFormState(true)

    init {
        setupAuthCodeHandler()
        fillPhoneFromCache()
    }

    override fun getViewState(): AuthFormState {
        return pageState
    }

    override suspend fun confirmNextStep(scene: AuthScene) {
        pageState.sending = false
        when (scene) {
            is AuthScene.SmsAuthScene -> {
                // A failed check overwrites any earlier token, and the step is remapped whether or
                // not the check succeeded.
                performResetPwdCheckAuth { response ->
                    pageState.token = if (response.isFailure) "" else response.getOrThrow()
                    pageState.countdown = pageState.mapResetStep()
                }
            }

            is AuthScene.ResetPasswordScene -> {
                SpUtils.setAuthPrefillPhoneNumber(phoneNumber)
            }

            is AuthScene.SetPasswordScene -> {
                // The && short-circuits, so realUpdatePassword is not called when validation
                // fails.
                if (validatePasswords() && realUpdatePassword()) {
                    pageState.countdown = pageState.mapResetStep()
                }
            }
        }
    }
}
