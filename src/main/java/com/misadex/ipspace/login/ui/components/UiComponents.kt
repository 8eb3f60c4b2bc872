/*
 * Compose building blocks for a phone and password login screen: input fields, buttons, a privacy
 * agreement bar, a loading card and a sheet header. The code-input row holds the send-code button,
 * and the password row holds the clear button and the eye icon. Each input keeps its own text
 * state and filters every edit. An edit that is accepted is reported through a callback, and a
 * refill parameter overwrites the local text whenever its value changes. Sizes, shapes, colours
 * and text styles are read from shared values such as textStyles and customColors.
 */
package com.misadex.ipspace.login.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.ClickableText
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.misadex.ipspace.login.R
import com.misadex.ipspace.login.logic.SendAuthCodeBthState
import com.misadex.ipspace.login.utils.isDigitsWithin
import com.misadex.ipspace.login.utils.isNoSpacesWithin

/**
 * Shows a check image and clickable annotated text in one pill-shaped row. The component stores no
 * checked state: each tap calls onPrivacyCheckedChanged with the negation of isChecked, so the
 * caller must pass the new value back in before the image changes.
 */
@Composable
internal fun AgreePrivacyCheckBar(
    annotatedHelper: LinkAnnotatedText,
    modifier: Modifier = Modifier,
    isChecked: Boolean = false,
    isCheckBoxAlignedTop: Boolean = true,
    onPrivacyCheckedChanged: (Boolean) -> Unit = {},
    textColor: Color = Color(0xCC000000)
) {
    Row(
        modifier = modifier
            .clip(pillShape)
            .clickable {
                onPrivacyCheckedChanged(!isChecked)
            }
            .padding(horizontal = 12.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The drawable depends only on isChecked. With isCheckBoxAlignedTop the image sits at the
        // top of the row instead of the vertical centre, which matters once the text wraps onto
        // several lines.
        Image(
            painter = painterResource(
                id = if (isChecked) {
                    R.drawable.umcsdk_check_image
                } else {
                    R.drawable.umcsdk_uncheck_image
                }
            ),
            modifier = Modifier
                .size(24.dp)
                .align(
                    if (isCheckBoxAlignedTop) {
                        Alignment.Top
                    } else {
                        Alignment.CenterVertically
                    }
                ),
            contentDescription = null
        )

        // Keyed on isChecked and the callback so the remembered lambda never negates a stale
        // value. A tap first goes to annotatedHelper.handleClick with its character offset, and
        // the box toggles only when that call returns false.
        val clickableTextAction = remember(annotatedHelper, onPrivacyCheckedChanged, isChecked) {
            { offset: Int ->
                if (!annotatedHelper.handleClick(offset)) {
                    // 隐私勾选框
                    onPrivacyCheckedChanged(!isChecked)
                }
            }
        }

        val annotatedString = annotatedHelper.annotatedString

        val annotatedTextStyle = remember {
            textStyles.font16.copy(color = textColor)
        }

        ClickableText(
            modifier = Modifier.padding(horizontal = 8.dp),
            text = annotatedString,
            style = annotatedTextStyle,
            onClick = clickableTextAction
        )
    }
}

/**
 * Password field with clear and show/hide controls. The text lives in the local pwd; accepted
 * edits go to onPwdChanged. When onKeyboardDone is null, KeyboardActions.Default is used and no
 * custom handler runs.
 */
@OptIn(ExperimentalComposeUiApi::class)
@Composable
internal fun AuthPasswordInput(
    modifier: Modifier = Modifier,
    refillPassword: String = "",
    onPwdChanged: (String) -> Unit = {},
    placeholder: String = "请输入密码",
    onKeyboardDone: (() -> Unit)? = null,
    imeAction: ImeAction = ImeAction.Done
) {
    // Local copy of the field text and the only value BasicTextField reads, so a value from the
    // caller reaches the screen only through refillPassword.
    var pwd by remember {
        mutableStateOf("")
    }
    var passwordVisibility by remember {
        mutableStateOf(false)
    }
    val focusRequester = remember {
        FocusRequester()
    }

    val ime = LocalSoftwareKeyboardController.current

    /**
     * 关闭按钮可见性
     */
    val shouldShowClose by remember {
        // derivedStateOf makes readers of shouldShowClose recompose only when pwd flips between
        // empty and non-empty, not on every keystroke.
        derivedStateOf {
            return@derivedStateOf pwd.isNotEmpty()
        }
    }

    // Runs on first composition and again each time refillPassword changes, replacing whatever was
    // typed; it does not call onPwdChanged. Example: a refill that changes from "" to "abc" sets
    // pwd to "abc", but passing "abc" again does not run the effect.
    LaunchedEffect(key1 = refillPassword) {
        pwd = refillPassword
    }

    // Fixed size, shadow, clip and background form the card. The clickable has its own interaction
    // source and a null indication, so a tap anywhere in the card focuses the field and draws no
    // ripple.
    Row(
        modifier = modifier
            .size(width = contentWidth, height = buttonHeight)
            .then(shadowModifier)
            .clip(cardShape)
            .background(color = customColors.inputContainer)
            .clickable(
                remember {
                    MutableInteractionSource()
                },
                null
            ) {
                focusRequester.requestFocus()
            }
            .padding(horizontal = 24.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The field and the placeholder share this Box at TopStart, so the placeholder is drawn
        // over the empty field rather than beside it.
        Box(
            modifier = Modifier.weight(1f),
            contentAlignment = Alignment.TopStart
        ) {
            BasicTextField(
                modifier = Modifier
                    .fillMaxWidth()
                    .focusRequester(focusRequester),
                value = pwd,
                onValueChange = {
                    if (isNoSpacesWithin(it, 16)) {
                        // Reached only for edits that pass isNoSpacesWithin(16). A rejected edit is
                        // dropped, so the field keeps its previous text and onPwdChanged is not
                        // called.
                        pwd = it
                        onPwdChanged.invoke(it)
                    }
                },
                cursorBrush = SolidColor(customColors.activate),
                singleLine = true,
                textStyle = textStyles.font16,
                keyboardOptions = KeyboardOptions(
                    autoCorrect = false,
                    keyboardType = KeyboardType.Password,
                    imeAction = imeAction
                ),
                visualTransformation = if (passwordVisibility) {
                    // Visibility only changes how the text is drawn; pwd always holds the real
                    // characters.
                    VisualTransformation.None
                } else {
                    PasswordVisualTransformation()
                },
                keyboardActions = onKeyboardDone?.let {
                    // With a callback set, the IME action runs onKeyboardDone and hides the
                    // keyboard only for ImeAction.Done, so Next and other actions leave the
                    // keyboard open.
                    KeyboardActions {
                        onKeyboardDone()
                        if (imeAction == ImeAction.Done) {
                            ime?.hide()
                        }
                    }
                } ?: KeyboardActions.Default
            )

            // The placeholder shows only while the field is empty and a non-empty placeholder was
            // given; passing "" turns it off.
            if (pwd.isEmpty() && placeholder.isNotEmpty()) {
                Text(text = placeholder, style = textStyles.inputPlaceholder)
            }
        }

        Spacer(modifier = Modifier.width(16.dp))

        Row(
            modifier = Modifier.wrapContentWidth(),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.CenterVertically
        ) {
            if (shouldShowClose) {
                // Clearing resets the local text, reports "" to the caller and refocuses the field
                // so typing can resume at once.
                val clearAction = remember<() -> Unit> {
                    {
                        pwd = ""
                        onPwdChanged.invoke("")
                        focusRequester.requestFocus()
                    }
                }

                ClearTextButton(
                    onClick = clearAction,
                    modifier = Modifier.size(cornerRadiusLarge)
                )

                Spacer(modifier = Modifier.width(16.dp))
            }

            // The eye icon reports its pressed state, so passwordVisibility is true only while the
            // icon is held down.
            PasswordVisibleChangeIcon(
                isVisible = passwordVisibility,
                onChanged = {
                    passwordVisibility = it
                }
            )
        }
    }
}

/**
 * Icon button sized to cornerRadiusLarge, holding a smaller Clear icon tinted with the activate
 * colour. No content description is set.
 */
@Composable
internal fun ClearTextButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    IconButton(
        modifier = modifier.size(cornerRadiusLarge),
        onClick = onClick
    ) {
        Icon(
            imageVector = Icons.Default.Clear,
            contentDescription = null,
            modifier = Modifier.size(iconSize),
            tint = customColors.activate
        )
    }
}

/**
 * Button with a fixed size of 220 by 44 dp. Primary draws white text on primaryColor; secondary
 * draws dark text on a transparent fill. When disabled it uses translucent black with white text,
 * whatever the value of isPrimary.
 */
@Composable
internal fun ConfirmButton(
    text: String,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    isPrimary: Boolean = true,
    containerShape: Shape = pillShape,
    primaryColor: Color = Color(0xFF2D40E9),
    onClick: () -> Unit = {},
) {
    val containerColor = if (isPrimary) {
        primaryColor
    } else {
        Color.Transparent
    }

    val contentColor = if (isPrimary) {
        Color.White
    } else {
        Color(0xD9000000)
    }

    val buttonColors = ButtonDefaults.buttonColors(
        containerColor = containerColor,
        contentColor = contentColor,
        disabledContainerColor = Color(0x4D000000),
        disabledContentColor = Color.White
    )

    // A 1 dp border is drawn only for an enabled secondary button. The primary and disabled states
    // already have a filled container.
    val needBorder = remember(enabled, isPrimary) {
        enabled && !isPrimary
    }

    // The fixed size comes first and the caller's modifier is chained after it, so modifiers
    // passed in, such as the top padding in the preview, add to the 220 by 44 dp box.
    Button(
        modifier = Modifier
            .size(
                width = 220.dp,
                height = 44.dp
            )
            .then(modifier),
        shape = containerShape,
        enabled = enabled,
        colors = buttonColors,
        border = if (needBorder) {
            BorderStroke(1.dp, Color(0x1F000000))
        } else {
            null
        },
        onClick = onClick,
    ) {
        Text(text = text, style = textStyles.font16)
    }
}

/**
 * The click handler is attached to the Text itself, so only the text's own bounds respond to taps.
 */
@Composable
internal fun ForgetPwdButton(
    modifier: Modifier = Modifier,
    onForgetPwdButtonClick: () -> Unit = {}
) {
    Text(
        modifier = modifier
            .clickable {
                onForgetPwdButtonClick.invoke()
            },
        text = stringResource(id = R.string.forget_password),
        color = customColors.activate,
        style = textStyles.font16
    )
}

/**
 * A centred 90 dp white card with 24 dp rounded corners, holding a 24 dp black spinner. The
 * caller's modifier sizes the outer Box, and that size decides where the card is centred.
 */
@Composable
@Preview
internal fun LoadingIndicator(
    modifier: Modifier = Modifier
) {
    Box(
        modifier = modifier
    ) {
        Box(
            modifier = Modifier
                .size(90.dp)
                .align(Alignment.Center)
                .clip(RoundedCornerShape(24.dp))
                .background(Color.White)
        ) {
            CircularProgressIndicator(
                modifier = Modifier
                    .align(Alignment.Center)
                    .size(24.dp),
                color = Color.Black
            )
        }
    }
}

/**
 * Shows a fixed image; the caller's modifier comes first and the 228 by 40 dp size is appended
 * after it.
 */
@Composable
@Preview
internal fun LoginPromotionBanner(
    modifier: Modifier = Modifier
) {
    Image(
        modifier = modifier.size(228.dp, 40.dp),
        painter = painterResource(id = R.drawable.login_promotion_banner),
        contentDescription = null
    )
}

/**
 * 密码可见性切换
 */
@Composable
internal fun PasswordVisibleChangeIcon(
    modifier: Modifier = Modifier,
    isVisible: Boolean = false,
    onChanged: (Boolean) -> Unit = {},
    interactionSource: MutableInteractionSource = remember { MutableInteractionSource() },
) {

    // Tracks press and release through the interaction source. A caller may pass its own source to
    // observe the same presses.
    val isPressed by interactionSource.collectIsPressedAsState()

    // Each change of isPressed is sent to onChanged: true on press, false on release or cancel.
    // The effect also runs once on first composition with false, which resets the caller's
    // visibility state. onClick stays empty because the press state alone drives the toggle.
    LaunchedEffect(key1 = isPressed) {
        onChanged.invoke(isPressed)
    }

    IconButton(
        modifier = modifier.size(cornerRadiusLarge),
        onClick = {},
        interactionSource = interactionSource,
    ) {
        Icon(
            painter = painterResource(
                id = if (isVisible) {
                    R.drawable.ic_password_visible // 密码可见
                } else {
                    R.drawable.ic_password_invisible // 密码不可见
                }
            ),
            modifier = Modifier.size(iconSize),
            contentDescription = null,
        )
    }
}

/**
 * Field for a verification code, with the send button at its right. The local input is overwritten
 * when refillCode changes, and accepted edits go to onAuthCodeChanged. The Done key calls
 * onKeyboardDone and then hides the keyboard.
 */
@OptIn(ExperimentalComposeUiApi::class)
@Composable
internal fun PhoneAuthCodeInput(
    sendAuthCodeBthState: SendAuthCodeBthState,
    modifier: Modifier = Modifier,
    refillCode: String = "",
    onSendAuthCode: () -> Unit = {},
    onAuthCodeChanged: (String) -> Unit = {},
    onKeyboardDone: () -> Unit = {}
) {
    var input by remember {
        mutableStateOf("")
    }

    val focusRequester = remember {
        FocusRequester()
    }

    LaunchedEffect(key1 = refillCode) {
        input = refillCode
    }

    val ime = LocalSoftwareKeyboardController.current

    Row(
        modifier = modifier
            .size(width = contentWidth, height = buttonHeight)
            .then(shadowModifier)
            .clip(cardShape)
            .background(color = customColors.inputContainer)
            .clickable(
                remember {
                    MutableInteractionSource()
                },
                null,
                onClick = focusRequester::requestFocus
            )
            .padding(start = 24.dp, end = 12.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(
            modifier = Modifier.weight(1f),
            contentAlignment = Alignment.TopStart
        ) {
            // Options, actions and cursor brush are remembered, so the text field receives the
            // same instances on each recomposition.
            val keyboardOptions = remember {
                KeyboardOptions(
                    autoCorrect = false,
                    keyboardType = KeyboardType.Number,
                    imeAction = ImeAction.Done
                )
            }

            // Remembered with no key, so this lambda holds the onKeyboardDone from the first
            // composition. It runs that callback before hiding the keyboard.
            val keyboardActions = remember {
                KeyboardActions {
                    onKeyboardDone.invoke()
                    ime?.hide()
                }
            }

            val textStyle = textStyles.font16

            val cursorBrush = remember {
                SolidColor(customColors.activate)
            }

            // focusRequester is attached here, so both a tap on the card and the send button can
            // move focus into this field.
            BasicTextField(
                modifier = Modifier
                    .focusRequester(focusRequester)
                    .fillMaxWidth(),
                value = input,
                onValueChange = {
                    if (isDigitsWithin(it, 6)) {
                        // Reached only for edits that pass isDigitsWithin(6). Rejected edits leave
                        // both the field and the caller's value unchanged.
                        input = it
                        onAuthCodeChanged.invoke(it)
                    }
                },
                cursorBrush = cursorBrush,
                singleLine = true,
                textStyle = textStyle,
                keyboardOptions = keyboardOptions,
                keyboardActions = keyboardActions
            )

            // The placeholder from the string resource shows only while no digit has been entered.
            if (input.isEmpty()) {
                Text(text = stringResource(id = R.string.auth_code_hint), style = textStyles.inputPlaceholder)
            }
        }

        Spacer(modifier = Modifier.width(16.dp))

        // The send button first moves focus to the code field, so typing can follow, and then asks
        // the caller to send. Its enabled state depends only on sendAuthCodeBthState.
        SendAuthCodeBth(
            state = sendAuthCodeBthState,
            onSendAuthCode = {
                focusRequester.requestFocus()
                onSendAuthCode.invoke()
            }
        )
    }
}

/**
 * Chooses the expired-login hint or the creation hint by isLoginExpire. The text colour 0x99 alpha
 * is 153/255, which is 60% black.
 */
@Composable
internal fun PhoneAuthDescription(
    modifier: Modifier = Modifier,
    isLoginExpire: Boolean = false
) {
    Text(
        modifier = modifier,
        text = if (isLoginExpire) {
            stringResource(id = R.string.login_hint_expire)
        } else {
            stringResource(id = R.string.login_hint_create)
        },
        style = textStyles.font16.copy(color = Color(0x99000000))
    )
}

/**
 * Phone field with a fixed region-code label, a 1 dp divider and an optional clear button. Edits
 * must pass isDigitsWithin(11). ImeAction.Next is set with no keyboard actions, so the key keeps
 * Compose's default behaviour of moving focus to the next field.
 */
@Composable
internal fun PhoneNumberInput(
    modifier: Modifier = Modifier,
    refillNumber: String = "",
    placeholder: String = "手机号码",
    onPhoneNumberChanged: (String) -> Unit = {}
) {
    var number by remember {
        mutableStateOf("")
    }
    val focusRequester = remember {
        FocusRequester()
    }
    // Same refill rule as the other inputs: a changed refillNumber replaces the typed text without
    // calling onPhoneNumberChanged.
    LaunchedEffect(key1 = refillNumber) {
        number = refillNumber
    }

    Row(
        modifier = modifier
            .size(width = contentWidth, height = buttonHeight)
            .then(shadowModifier)
            .clip(cardShape)
            .background(color = customColors.inputContainer)
            .clickable(
                remember {
                    MutableInteractionSource()
                },
                null
            ) {
                focusRequester.requestFocus()
            }
            .padding(horizontal = 24.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // 国家代码
        Text(
            text = stringResource(id = R.string.cn_region_code),
            modifier = Modifier.padding(end = 8.dp),
            style = textStyles.font16
        )

        // Thin vertical divider, 16 dp tall and 1 dp wide, between the region code and the number.
        Box(
            modifier = Modifier
                .height(16.dp)
                .width(1.dp)
                .background(Color(0x39000000))
        )

        Box(
            modifier = Modifier
                .weight(1f)
                .padding(start = 16.dp, end = 8.dp),
            contentAlignment = Alignment.CenterStart
        ) {
            BasicTextField(
                modifier = Modifier
                    .fillMaxWidth()
                    .focusRequester(focusRequester),
                value = number,
                onValueChange = {
                    if (isDigitsWithin(it, 11)) {
                        // Reached only for edits that pass isDigitsWithin(11). Rejected edits are
                        // dropped without notifying the caller.
                        number = it
                        onPhoneNumberChanged.invoke(it)
                    }
                },
                cursorBrush = remember {
                    SolidColor(customColors.activate)
                },
                singleLine = true,
                textStyle = textStyles.font16,
                keyboardOptions = remember {
                    KeyboardOptions(
                        keyboardType = KeyboardType.Number,
                        imeAction = ImeAction.Next
                    )
                }
            )

            if (placeholder.isNotEmpty() && number.isEmpty()) {
                Text(text = placeholder, style = textStyles.inputPlaceholder)
            }
        }

        // Although it is declared after the field inside the Row, it still triggers recomposition
        // only when number changes between empty and non-empty.
        val shouldShowClose by remember {
            derivedStateOf {
                number.isNotEmpty()
            }
        }

        // Here the clear button keeps the default size from ClearTextButton and has no trailing
        // spacer, unlike in the password field.
        if (shouldShowClose) {
            val clearTextAction = remember<() -> Unit> {
                {
                    number = ""
                    onPhoneNumberChanged.invoke("")
                    focusRequester.requestFocus()
                }
            }

            ClearTextButton(
                onClick = clearTextAction
            )
        }
    }
}

/**
 * The button is enabled only in the SendAuthCodeIdle state. In any other state the label turns 30%
 * black, since 0x4D alpha is 77/255. The label text comes from state.buttonText().
 */
@Composable
internal fun SendAuthCodeBth(
    modifier: Modifier = Modifier,
    state: SendAuthCodeBthState = SendAuthCodeBthState.SendAuthCodeIdle,
    onSendAuthCode: () -> Unit = {}
) {
    val enabled = state == SendAuthCodeBthState.SendAuthCodeIdle

    TextButton(
        modifier = modifier
            .height(34.dp)
            .width(120.dp),
        enabled = enabled,
        colors = ButtonDefaults.textButtonColors(
            contentColor = customColors.activate,
            disabledContentColor = Color(0x4D000000)
        ),
        contentPadding = PaddingValues(horizontal = 12.dp, vertical = 0.dp),
        onClick = onSendAuthCode
    ) {
        Text(text = state.buttonText(), style = textStyles.font16)
    }
}

/**
 * Design-time preview that stacks several of these components on a grey 360 by 800 dp canvas
 * inside PhoneAuthTheme.
 */
@Composable
@Preview(
    widthDp = 360,
    heightDp = 800,
    showBackground = true,
    backgroundColor = 0xFFCCCCCC
)
private fun SeveralPreviews() {
    PhoneAuthTheme {
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            PasswordVisibleChangeIcon()
            ConfirmButton(text = "登录", modifier = Modifier.padding(top = 30.dp))
            ConfirmButton(
                text = "下一步",
                isPrimary = false,
                enabled = true,
                modifier = Modifier.padding(top = 20.dp)
            )
            ClearTextButton(onClick = {})
            SendAuthCodeBth()
            LoadingIndicator(modifier = Modifier.padding(top = 20.dp))
        }
    }
}

/**
 * Header with a centred 36 by 4 dp grab handle above a 50 dp row that holds a close button at the
 * start and a one-line title. The modifier parameter applies to that row, not to the outer Column,
 * which always fills the width with 12 dp top padding.
 */
@Composable
fun SheetHeader(
    title: String,
    modifier: Modifier = Modifier,
    onClose: () -> Unit = {}
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 12.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Spacer(
            modifier = Modifier
                .align(Alignment.CenterHorizontally)
                .size(width = 36.dp, height = 4.dp)
                .drawBehind {
                    // The 2 dp corner radius is half of the 4 dp height, so the handle has fully
                    // rounded ends.
                    drawRoundRect(
                        color = Color(0xFFCDD6DB),
                        cornerRadius = CornerRadius(x = 2.dp.toPx(), y = 2.dp.toPx())
                    )
                }
        )

        Box(
            modifier = modifier
                .fillMaxWidth()
                .height(50.dp),
            contentAlignment = Alignment.TopStart
        ) {
            IconButton(
                modifier = Modifier
                    .align(Alignment.CenterStart)
                    .padding(vertical = 4.dp)
                    .padding(start = 11.dp)
                    .size(42.dp),
                onClick = onClose
            ) {
                Icon(
                    imageVector = Icons.Default.Close,
                    contentDescription = null
                )
            }

            // The title is centred over the whole row, not the space after the close button. The
            // 42 dp side padding narrows the text, and maxLines = 1 stops the header from growing
            // taller.
            Text(
                modifier = Modifier
                    .padding(horizontal = 42.dp)
                    .align(Alignment.Center),
                text = title,
                style = textStyles.font18.copy(fontWeight = FontWeight.Medium),
                maxLines = 1
            )
        }
    }
}
