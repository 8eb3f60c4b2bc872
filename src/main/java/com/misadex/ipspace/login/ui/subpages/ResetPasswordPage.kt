/*
 * Builds the body of the forgot-password sheet and picks what to show from the runtime type of
 * uiState.countdown: an SMS check for the masked phone number, a pair of new-password fields, or a
 * completion screen. The page holds no state of its own. It reads AuthFormState and hands every
 * edit, code request, close and confirm back through the callback parameters. Each confirm path
 * passes the scene that is current when it fires, so the caller can tell which step is being
 * submitted. The helper texts, the blocking hint dialog and the previews are small pieces that
 * this sheet uses or renders on its own.
 */
package com.misadex.ipspace.login.ui.subpages

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.material3.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

import com.misadex.ipspace.login.R
import com.misadex.ipspace.login.logic.AuthFormState
import com.misadex.ipspace.login.logic.AuthScene
import com.misadex.ipspace.login.ui.components.PhoneAuthPanelLayout
import com.misadex.ipspace.login.ui.components.AuthPasswordInput
import com.misadex.ipspace.login.ui.components.ConfirmButton
import com.misadex.ipspace.login.ui.components.customColors
import com.misadex.ipspace.login.ui.components.PhoneAuthCodeInput
import com.misadex.ipspace.login.ui.components.PhoneAuthTheme
import com.misadex.ipspace.login.ui.components.textStyles

/**
 * 手机号：将第 4 到第 7 位字符替换为 * 号展示，替换失败时展示为空
 */
@Composable
private fun MaskedPhoneNumber(
    modifier: Modifier = Modifier,
    number: String = ""
) {
    // replaceRange(3..6) keeps indices 0 to 2, puts four stars over indices 3 to 6 and keeps the
    // rest, so "13000000000" becomes "130****0000" and a 7-character number ends in the stars. A
    // number shorter than 7 characters, including the empty default, makes replaceRange throw, and
    // the catch shows an empty string instead.
    val maskedNumber = try {
        number.replaceRange(3..6, "****")
    } catch (_: Exception) {
        ""
    }

    // The style is built inline at 24sp and does not use textStyles. Centering only shows when the
    // caller's modifier gives the text width, which the SMS branch does with fillMaxWidth.
    Text(
        text = maskedNumber,
        modifier = modifier,
        style = TextStyle(
            color = Color(0xD9000000),
            fontSize = 24.sp,
            textAlign = TextAlign.Center
        )
    )
}

/**
 * Full-width, centered body text with 24dp side padding and the font16 style, drawn darker than
 * the hint below.
 */
@Composable
fun ForgetPwdPageDesc(text: String, modifier: Modifier = Modifier) {
    Text(
        text = text,
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 24.dp),
        color = Color(0xD9000000),
        textAlign = TextAlign.Center,
        style = textStyles.font16
    )
}

/**
 * Same layout as ForgetPwdPageDesc but with the smaller font12 style and a lower alpha, so it
 * reads as secondary text.
 */
@Composable
fun ForgetPwdPageHint(text: String, modifier: Modifier = Modifier) {
    Text(
        text = text,
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 24.dp),
        color = Color(0x4D000000),
        textAlign = TextAlign.Center,
        style = textStyles.font12
    )
}

@Composable
@Preview
private fun PreviewCheckAuth() = PhoneAuthTheme {
    // The preview shows the SMS step for a fixed number.
    val model = AuthFormState()
    // Eleven characters are long enough for MaskedPhoneNumber to mask rather than fall back to an
    // empty string.
    model.phone = "13000000000"
    model.countdown = AuthScene.SmsAuthScene()
    ResetPasswordPageContent(
        modifier = Modifier,
        uiState = model,
    )
}

@Composable
@Preview
private fun PreviewReset() = PhoneAuthTheme {
    val model = AuthFormState()
    // With SetPasswordScene set, the content shows the two password fields.
    model.countdown = AuthScene.SetPasswordScene()
    model.authPwd = "password"
    ResetPasswordPageContent(modifier = Modifier, uiState = model)
}

@Composable
@Preview
private fun PreviewCompleted() = PhoneAuthTheme {
    val model = AuthFormState()
    // ResetPasswordScene selects the completion image, message and done button.
    model.countdown = AuthScene.ResetPasswordScene()
    ResetPasswordPageContent(
        modifier = Modifier,
        uiState = model,
    )
}

@Composable
@Preview(heightDp = 800, widthDp = 360)
private fun PreviewDialog() = PhoneAuthTheme {
    // The fixed 360x800 preview size gives the dialog a phone-sized window to lay out in.
    ForgetPwdAuthCheckDialog()
}

/** 提示弹窗，不可通过返回键或点击外部关闭 */
@Composable
fun ForgetPwdAuthCheckDialog() {
    // Back press, outside taps and onDismissRequest are all inert, so the dialog stays up as long
    // as the caller keeps composing it, which here means while uiState.sending is
    // true.
    Dialog(
        onDismissRequest = {},
        properties = DialogProperties(
            dismissOnBackPress = false,
            dismissOnClickOutside = false,
        )
    ) {
        // clip comes before background so the translucent black fill is cut to the 8dp rounded
        // corners. If the order were swapped, square corners would show.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(8.dp))
                .background(Color.Black.copy(alpha = 0.3f)),
            contentAlignment = Alignment.Center

        ) {
            // Start padding is 24dp and end padding is 16dp, so the title and hint line up further
            // in than the action text on the right.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 24.dp, top = 20.dp, end = 16.dp, bottom = 16.dp)
            ) {
                Text(
                    text = "提示",
                    style = textStyles.font18,
                    color = customColors.label,
                )

                Spacer(Modifier.height(12.dp))

                ForgetPwdPageHint("请先验证手机号")

                Spacer(Modifier.height(16.dp))

                // The weighted Spacer takes all free width in the Row and pushes the action text
                // to the end edge.
                Row(modifier = Modifier.fillMaxWidth()) {
                    Spacer(modifier = Modifier.weight(1.0f))
                    // The interaction source is remembered so it survives recomposition, and the
                    // bounded ripple keeps the press effect inside the text's own bounds.
                    Text(
                        modifier = Modifier.clickable(
                            interactionSource = remember { MutableInteractionSource() },
                            indication = ripple(bounded = true),
                            onClick = {},
                        ),
                        text = "我知道了",
                        style = textStyles.font18,
                        color = customColors.label,
                    )
                }

                Spacer(Modifier.height(10.dp))
            }
        }
    }
}

/** 忘记密码弹窗 */
@Composable
fun ResetPasswordPageContent(
    modifier : Modifier = Modifier,
    uiState: AuthFormState = AuthFormState(),
    onSendAuthCode: () -> Unit = {},
    onAuthCodeChanged: (String) -> Unit = {},
    onConfirm: (AuthScene) -> Unit = {},
    onPasswordChanged: (String) -> Unit = {},
    onRecheckPasswordChanged: (String) -> Unit = {},
    onCloseSheet: () -> Unit = {},
) {
    // 通用框架
    PhoneAuthPanelLayout(modifier, onCloseSheet, uiState.countdown.titleRes, false, false, false) {
        // The same countdown value sets both the panel title, through titleRes, and the branch
        // chosen here, so the title and the body always match. Scenes other than the three handled
        // types render an empty body.
        when (val scene = uiState.countdown) {
            // 验证 code 和 phone
            is AuthScene.SmsAuthScene -> {

                // 手机号：隐藏中间4位
                MaskedPhoneNumber(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 40.dp),
                    number = uiState.phone
                )

                Spacer(modifier = Modifier
                    .height(12.dp))

                Spacer(modifier = Modifier
                    .height(12.dp))

                //验证码输入框+验证按钮
                PhoneAuthCodeInput(
                    sendAuthCodeBthState = uiState.buttonState,
                    refillCode = uiState.authCode,
                    onSendAuthCode = onSendAuthCode,
                    onAuthCodeChanged =  onAuthCodeChanged,
                    onKeyboardDone = remember(uiState, onConfirm) {
                        {
                            // This submits only when uiState.isEnable is true, the same flag that
                            // enables the button below. Keying remember on uiState and onConfirm
                            // rebuilds the lambda on each new state, so it never submits a stale
                            // scene.
                            if (uiState.isEnable) {
                                onConfirm.invoke(uiState.countdown)
                            }
                        }
                    }
                )

                // The button's onClick below does not check isEnable again. It relies on
                // ConfirmButton's enabled flag to block taps while the step is not ready.
                Spacer(modifier = Modifier
                    .height(36.dp))


                // 下一步
                ConfirmButton(
                    text = "下一步",
                    enabled = uiState.isEnable,
                    onClick = remember(onConfirm, uiState) { { onConfirm.invoke(uiState.countdown) } }
                )

                // This sits inside the SmsAuthScene branch, so moving to another scene also
                // removes the dialog, even if sending is still true.
                if (uiState.sending) {
                    ForgetPwdAuthCheckDialog()
                }

                Spacer(modifier = Modifier
                    .height(36.dp))

            }

            // 设置密码
            is AuthScene.SetPasswordScene -> {

                // 描述
                ForgetPwdPageDesc("该账号未设置密码，请重新设置密码")

                // Only the second password field gets an onKeyboardDone handler. The first field
                // is given ImeAction.Next and has no submit path from the keyboard.
                Spacer(modifier = Modifier.height(12.dp))

                // 新密码
                AuthPasswordInput(
                    onPwdChanged = onPasswordChanged,
                    placeholder = "新密码",
                    imeAction = ImeAction.Next
                )

                Spacer(modifier = Modifier.height(12.dp))

                // 再次输入
                AuthPasswordInput(
                    onPwdChanged = onRecheckPasswordChanged,
                    placeholder = "再次输入",
                    onKeyboardDone = remember(uiState, onConfirm) {
                        {
                            // The IME action on the second password field submits under the same
                            // isEnable rule as the save button, so the keyboard cannot get past a
                            // disabled button.
                            if (uiState.isEnable) {
                                onConfirm.invoke(uiState.countdown)
                            }
                        }
                    }
                )

                // The hint states the password rule, but nothing in this composable checks it.
                // Whether saving is allowed comes only from uiState.isEnable.
                Spacer(modifier = Modifier.height(12.dp))

                // 描述
                ForgetPwdPageHint(text = "密码由 6-16 位数字、字母或符号组成，至少包含 2 种字符")

                Spacer(modifier = Modifier
                    .height(36.dp))

                // The save button submits SetPasswordScene through onConfirm. The caller decides
                // what follows from that scene.
                ConfirmButton(
                    text = "保存",
                    enabled = uiState.isEnable,
                    onClick = remember(onConfirm, uiState) { { onConfirm.invoke(uiState.countdown) } }
                )

                Spacer(modifier = Modifier
                    .height(36.dp))

            }

            // 密码重置完成
            is AuthScene.ResetPasswordScene -> {
                // The completion step has no inputs. It shows an image, a message and one button
                // that reports ResetPasswordScene back through onConfirm.
                Spacer(modifier = Modifier.height(20.dp))
                // The null contentDescription keeps accessibility services from announcing the
                // image, since the message text below says the same thing.
                Image(
                    painter = painterResource(R.drawable.img_reset_password_complete),
                    contentDescription = null,
                    modifier = Modifier.size(106.dp)
                )
                Spacer(modifier = Modifier.height(16.dp))
                Text(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 40.dp),
                    text = "密码设置成功",
                    style = textStyles.font18,
                    color = customColors.label,
                    textAlign = TextAlign.Center
                )

                // The 48dp gap is larger than the 36dp used in the other steps before their
                // buttons, which sets the done button further below the message.
                Spacer(modifier = Modifier.height(48.dp))

                // No enabled argument is passed, so this button follows ConfirmButton's default.
                ConfirmButton(
                    text = "完成",
                    onClick = remember(onConfirm, uiState) { { onConfirm.invoke(uiState.countdown) } }
                )

                // Each branch ends with the same 36dp bottom spacer, so the button keeps the same
                // distance from the panel's lower edge in every step.
                Spacer(modifier = Modifier
                    .height(36.dp))
            }

            else -> {
            }
        }
    }
}
