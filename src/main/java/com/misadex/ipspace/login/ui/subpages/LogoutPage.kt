/*
 * Renders a logout confirmation panel for the login sheet and routes its two actions. LogoutPage
 * binds a PhoneAuthViewModel. The system back gesture and the header's close action both call
 * closeLoginSheet, while the confirm button calls PhoneLoginManager.performUserLogout.
 * LogoutPageContent holds no state and receives both actions as callbacks, so the preview can
 * render it with its default no-op lambdas. LogoutInfoBar draws one icon, title and description
 * row, and it is used twice to list what stops working after logout.
 */
package com.misadex.ipspace.login.ui.subpages

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel

import com.misadex.ipspace.login.R
import com.misadex.ipspace.login.logic.PhoneAuthViewModel
import com.misadex.ipspace.login.logic.PhoneLoginManager
import com.misadex.ipspace.login.ui.components.ConfirmButton
import com.misadex.ipspace.login.ui.components.customColors
import com.misadex.ipspace.login.ui.components.PhoneAuthTheme
import com.misadex.ipspace.login.ui.components.pillShape
import com.misadex.ipspace.login.ui.components.SheetHeader
import com.misadex.ipspace.login.ui.components.textStyles
import com.misadex.ipspace.login.ui.components.topCornerShape

/**
 * 退账号页面，允许用户确认退出当前登录账号。
 *
 * @param viewModel 控制页面状态与跳转的 ViewModel
 */
@Composable
fun LogoutPage(viewModel: PhoneAuthViewModel = viewModel()) {
    // While this page is in composition, back presses are consumed here and close the sheet
    // instead of reaching the default back dispatch.
    BackHandler(enabled = true) { viewModel.closeLoginSheet() }
    // The confirm lambda only calls performUserLogout, and closing the sheet is not part of it.
    LogoutPageContent(
        onCloseSheet = viewModel::closeLoginSheet,
        onConfirmLogout = {
            PhoneLoginManager.performUserLogout()
        }
    )
}

/**
 * 简单信息条，用于展示退出账号后不可用的功能说明。
 *
 * @param modifier 自定义样式
 * @param icon 示例图标资源
 * @param title 功能名称
 * @param desc 功能影响描述
 */
@Composable
private fun LogoutInfoBar(
    modifier: Modifier = Modifier,
    icon: Int = 0,
    title: String = "",
    desc: String = ""
) {
    // The row aligns children to the top, so the text column starts at the top edge while the icon
    // below overrides this to stay vertically centred against the text.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 40.dp, vertical = 18.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // The null content description marks the icon as decorative, so accessibility services
        // skip it.
        Image(
            painterResource(icon),
            null,
            modifier = Modifier
                .size(36.dp)
                .align(Alignment.CenterVertically),
        )
        Spacer(Modifier.width(24.dp))
        Column(horizontalAlignment = Alignment.Start) {
            // 0xD9 alpha is 217/255, about 85% opaque black, making the title darker than the 0x8C
            // (about 55%) description.
            Text(
                title,
                modifier = Modifier,
                color = Color(0xD9000000),
                style = textStyles.font18
            )
            Spacer(Modifier.height(2.dp))
            // fillMaxWidth makes the description wrap within the width left after the 36 dp icon
            // and 24 dp spacer.
            Text(
                desc,
                modifier = Modifier.fillMaxWidth(),
                color = Color(0x8C000000),
                style = textStyles.font16
            )
        }
    }
}

/**
 * 说明退出账号后壁纸与挂件无法继续使用的页面内容。
 *
 * @param onCloseSheet 关闭页面所在的弹窗
 * @param onConfirmLogout 点击“退出账号”按钮的回调
 */
@Composable
private fun LogoutPageContent(
    onCloseSheet: () -> Unit = {},
    onConfirmLogout: () -> Unit = {}
) {
    // The top padding is applied before clip and background, so the gap above stays transparent
    // and only the panel gets rounded corners and colour. navigationBarsPadding comes after
    // background, so the colour extends behind the navigation bar while the content stays inset.
    Column(
        modifier = Modifier
            .padding(top = dimensionResource(R.dimen.login_page_margin_top))
            .fillMaxSize()
            .clip(topCornerShape)
            .background(customColors.panelContainer)
            .navigationBarsPadding(),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        SheetHeader(stringResource(R.string.logout), onClose = onCloseSheet)
    Spacer(modifier = Modifier.height(24.dp))
        // Setting lineHeight to Unspecified overrides font16's line height, so this multi-line
        // intro uses the font's natural spacing.
        Text(
            "退出账号期间将暂时无法使用挂件和壁纸，重新登录后即可恢复正常使用：",
            modifier = Modifier.padding(horizontal = 40.dp, vertical = 12.dp),
            color = Color(0x8C000000),
            style = textStyles.font16.copy(
                lineHeight = androidx.compose.ui.unit.TextUnit.Unspecified
            )
        )
        LogoutInfoBar(
            icon = R.drawable.img_logout_wallpaper,
            title = "壁纸",
            desc = "包括互动桌面壁纸、锁屏壁纸等，重新登录账号后即可恢复正常使用；"
        )
        LogoutInfoBar(
            icon = R.drawable.img_logout_pandent,
            title = "挂件",
            desc = "包括挂件提示，重新登录账号后即可恢复正常使用；"
        )
        // The weighted spacer takes all leftover height of the full-size column, pushing the
        // button to the bottom.
        Spacer(Modifier.weight(1f))
        ConfirmButton(
            text = "退出账号",
            containerShape = pillShape,
            onClick = onConfirmLogout
        )
        Spacer(Modifier.height(36.dp))
    }
}

/**
 * A roughly 49% opaque black backdrop makes the panel's top margin and rounded corners visible in
 * the preview.
 */
@Preview(backgroundColor = 0x7E000000, showBackground = true)
@Composable
private fun Preview() {
    PhoneAuthTheme {
        // The default empty callbacks let the content render without a ViewModel.
        LogoutPageContent()
    }
}
