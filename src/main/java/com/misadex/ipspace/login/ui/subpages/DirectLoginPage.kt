/*
 * Shows the one-tap login sheet: inside PhoneAuthTheme, a full-size top-start Box holds a
 * full-width panel of content height. DirectLoginPage passes its callbacks down to
 * DirectLoginContent, which hands onCloseSheet to PhoneAuthPanelLayout and gives that layout an
 * empty body.
 */
package com.misadex.ipspace.login.ui.subpages

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import com.misadex.ipspace.login.ui.components.PhoneAuthPanelLayout
import com.misadex.ipspace.login.ui.components.PhoneAuthTheme

/**
 * 一键登录界面
 *
 * @param onLoginWithOtherWay 其它登录方式
 * @param onCloseSheet 关闭面板
 */

@Composable
fun DirectLoginPage(
    onLoginWithOtherWay: () -> Unit = {},
    onCloseSheet: () -> Unit = {}
) {

    PhoneAuthTheme {
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
            DirectLoginContent(
                modifier = Modifier.fillMaxWidth().wrapContentHeight(),
                onLoginWithOtherWay = onLoginWithOtherWay,
                onCloseSheet = onCloseSheet
            )
        }
    }
}

/**
 * Every parameter has a default, so the preview can render this composable without arguments,
 * using no-op callbacks.
 */
@Preview
@Composable
private fun DirectLoginContent(
    modifier: Modifier = Modifier,
    onLoginWithOtherWay: () -> Unit = {},
    onCloseSheet: () -> Unit = {},
) {
    // The close icon calls onCloseSheet.
    PhoneAuthPanelLayout(
        onCloseSheet = onCloseSheet
    ) {

    }
}
