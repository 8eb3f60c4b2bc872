/*
 * Registers the phone-auth destinations on a NavGraphBuilder. The class is itself a function of
 * the builder, so it can be passed wherever a graph-building lambda is expected. Most routes build
 * a small entry object from the shared PhoneAuthViewModel and the base page state, then invoke it
 * with the back stack entry. The sms_bind route instead wires its own view model into the SMS
 * page.
 */
package com.misadex.ipspace.login.ui

import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import com.misadex.ipspace.login.logic.AuthPageState
import com.misadex.ipspace.login.logic.LoginScreenState
import com.misadex.ipspace.login.logic.PhoneAuthViewModel
import com.misadex.ipspace.login.logic.viewmodel.SmsBindViewModel
import com.misadex.ipspace.login.ui.subpages.SmsAuthPageContent

/**
 * 导航图构建逻辑
 */
internal class PhoneAuthNavGraph(
    private val baseUiState: AuthPageState,
    private val viewModel: PhoneAuthViewModel
) : (NavGraphBuilder) -> Unit {

    override fun invoke(builder: NavGraphBuilder) {

        // Each route string here must match the string passed when navigating, and the entry
        // object receives the back stack entry as it.
        builder.composable("direct") {
            LoadingOverlay(baseUiState)(it)
        }
        // 短信验证码页
        builder.composable("sms") {
            SmsAuthRoute(viewModel, baseUiState)(it)
        }
        // 密码登录页
        builder.composable("password") {
            PasswordLoginEntry(viewModel, baseUiState).invoke(it)
        }
        // 重置密码页
        builder.composable("reset_password") {
            ResetPasswordEntry(viewModel).invoke(it)
        }
        // 忘记密码页
        builder.composable("forget_password") {
            PhoneAuthNavEntryContent(viewModel)(it)
        }

        // 短信绑定页，使用 SmsBindViewModel
        builder.composable("sms_bind") {
            // This view model is scoped to this destination's back stack entry, so each visit gets
            // a new SmsBindViewModel, which is cleared when the entry is popped.
            val bindViewModel = viewModel<SmsBindViewModel>()
            val bindState: LoginScreenState = bindViewModel.state

            SmsAuthPageContent(
                baseState = baseUiState,
                uiState = bindState,
                onSendAuthCode = SendSmsCodeAction(bindViewModel),
                onPhoneNumberChanged = SmsPhoneSetter(SmsPhoneProperty(bindViewModel)),
                onAuthCodeChanged = SmsAuthCodeSetter(SmsAuthCodeProperty(bindViewModel)),
                onPrivacyCheckedChanged = SmsAgreedSetter(SmsAgreedProperty(bindViewModel)),
                onPerformLogin = SmsBindAction(bindViewModel),
                onCloseSheet = CloseSheetAction(viewModel)
            )
        }
    }

}
