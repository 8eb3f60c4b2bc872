/*
 * Holds an auth-code or password form's fields as Compose state, so assigning any of them
 * recomposes readers, except token, which is a plain field. The constructor flag only picks the
 * initial countdown scene.
 */
package com.misadex.ipspace.login.logic

import androidx.compose.runtime.Stable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

@Stable
class AuthFormState(smsAuth: Boolean = false) {
    var phone by mutableStateOf("")          // 手机号
    var authCode by mutableStateOf("")       // 验证码
    var hint by mutableStateOf("")           // 提示文案
    var account by mutableStateOf("")
    var sending by mutableStateOf(false)     // 发送中
    var agreed by mutableStateOf(false)      // 用户协议勾选
    var buttonState by mutableStateOf<SendAuthCodeBthState>(SendAuthCodeBthState.SendAuthCodeIdle)
    var token : String = ""
    var authPwd by mutableStateOf("")        // 新密码
    var recheckPwd by mutableStateOf("")     // 再次输入的密码
    var isEnable by mutableStateOf(false)    // 下一步/保存按钮可点
    /**
     * A true smsAuth starts with SmsAuthScene, false with SetPasswordScene; later changes go
     * through the setter.
     */
    var countdown by mutableStateOf(if(smsAuth){
        AuthScene.SmsAuthScene()
    }else{
        AuthScene.SetPasswordScene()
    })
}
