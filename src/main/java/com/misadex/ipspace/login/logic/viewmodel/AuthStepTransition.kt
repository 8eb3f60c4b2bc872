package com.misadex.ipspace.login.logic.viewmodel

import com.misadex.ipspace.login.logic.AuthFormState
import com.misadex.ipspace.login.logic.AuthScene

/**
 * 根据当前场景返回下一步的场景
 */
fun AuthFormState.nextStep(): AuthScene = when (countdown) {
    is AuthScene.SetPasswordScene -> AuthScene.ResetPasswordScene()
    is AuthScene.SmsAuthScene -> AuthScene.SetPasswordScene()
    is AuthScene.ResetPasswordScene -> AuthScene.ResetPasswordScene()
}
