/*
 * Holds ready-made composable lambdas: a close icon, a cancel icon, and a column that stacks the
 * login form pieces with fixed sample values. Each is a val, so callers pass the same lambda
 * instance instead of writing the content inline.
 */
package com.misadex.ipspace.login.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.misadex.ipspace.login.R
import com.misadex.ipspace.login.logic.SendAuthCodeBthState

object UiComponentsLambdas {
    val closeIconLambda: @Composable () -> Unit = {
        Icon(
            painter = painterResource(R.drawable.baseline_close_24),
            contentDescription = null,
            modifier = Modifier.size(24.dp)
        )
    }
    /**
     * The size comes from paddingSmall, so changing that spacing value also resizes this icon. A
     * null contentDescription leaves the icon unlabelled for screen readers.
     */
    val cancelIconLambda: @Composable () -> Unit = {
        Icon(
            painter = painterResource(R.drawable.ic_cancel),
            contentDescription = null,
            modifier = Modifier.size(paddingSmall)
        )
    }
    val columnLambda: @Composable () -> Unit = {
        Column(
            modifier = Modifier.Companion
                .padding(horizontal = 10.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // 顶部留出区域
            Spacer(modifier = Modifier.Companion.height(50.dp))
            // 手机号输入框
            PhoneNumberInput(
                value = "12345",
            )
            PhoneAuthCodeInput(
                cooldown = SendAuthCodeBthState.SendAuthCodeCooldown(120),
            )
            AuthPasswordInput(
                value = "abc",
                placeholder = "密码"
            )
            ConfirmButton(text = "Hahaha", enabled = true, visible = true)
            SheetHeader(
                title = "title here",
                modifier = Modifier.Companion
                    .clip(panelShape)
                    .background(Color.White)
            )
            ForgetPwdButton()
            // 隐私政策文本
            privacyText(templateText = PrivacyTextHelper.createPrivacyClickText())

        }
    }

}
