/*
 * Builds a login sheet panel with a header pinned at the top and a scrollable body below it. The
 * body holds an optional description, an optional banner, the caller's content slot and an
 * optional privacy consent bar. The Boolean parameters alone decide which optional sections
 * appear, and the scroll position is the only state kept here.
 */
package com.misadex.ipspace.login.ui.components

import androidx.compose.runtime.currentComposer
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.misadex.ipspace.login.R

/**
 * 登录面板布局组件
 * 包含：标题栏、描述文字（可选）、宣传 Banner（可选）、动态内容区域、隐私协议复选框（可选）
 * 以及键盘避让（imePadding）。
 *
 * 调用方可以通过布尔开关控制各区域是否展示；标题栏以下的区域可纵向滚动。
 *
 * @param modifier 叠加的 Modifier，用于调整整体面板大小或位置
 * @param onCloseSheet 点击关闭按钮时的回调
 * @param sheetTitle 标题栏文案资源 ID
 * @param shouldShowDescription 是否展示标题下方的说明文案
 * @param shouldShowPromotionBanner 是否在主体区域之前插入宣传 Banner（默认关闭）
 * @param shouldShowPrivacyBar 是否展示底部隐私协议勾选区域（默认开）
 * @param isLoginExpire 是否登录过期，传给说明文案
 * @param isPrivacyChecked 当前协议是否已勾选
 * @param annotatedHelper 隐私协议标注文本
 * @param onPrivacyCheckedChanged 协议勾选状态变化回调
 * @param content Column 风格的内容插槽，由上层注入按钮、输入框等控件
 */
@Preview(widthDp = 360, heightDp = 800, showBackground = true)
@Composable
fun PhoneAuthPanelLayout(
    modifier: Modifier = Modifier,
    onCloseSheet: () -> Unit = {},
    sheetTitle: Int = R.string.login_sheet_title,   // 登录标题
    shouldShowDescription: Boolean = false,  // 是否显示标题下说明逻辑
    shouldShowPromotionBanner: Boolean = false,  // 是否在主体内容前插入宣传 Banner（默认隐藏）
    shouldShowPrivacyBar: Boolean = true,  // 是否显示隐私协议勾选条（默认显示）
    isLoginExpire: Boolean = false,   // 是否登录过期
    isPrivacyChecked: Boolean = true,  // 协议是否已勾选（默认开）
    annotatedHelper: LinkAnnotatedText = PrivacyTextHelper.createPrivacyClickText(currentComposer, 0),
    onPrivacyCheckedChanged: (Boolean) -> Unit = {},  // 协议勾选状态变化时的回调
    content: @Composable ColumnScope.() -> Unit = {}
) {
    // Clip runs before background, so the panel colour is cut to the top-corner shape. imePadding
    // and the caller's modifier come after, so any padding the caller adds sits inside the
    // coloured area.
    Column(
        modifier = Modifier
            .clip(topCornerShape)
            .background(customColors.panelContainer)
            .imePadding()
            .then(modifier),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The header sits outside the scrolling column, so it stays put while the body scrolls.
        SheetHeader(stringResource(sheetTitle), onClose = onCloseSheet)

        // Only this column scrolls, so if imePadding or a short screen leaves too little height,
        // the lower sections stay reachable by scrolling.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .verticalScroll(rememberScrollState()),
            horizontalAlignment = Alignment.Start
        ) {
            // 说明逻辑 需要标题左右留边距
            if (shouldShowDescription) {
                PhoneAuthDescription(Modifier.padding(horizontal = 24.dp), isLoginExpire)
            }

            // This spacer and the 20dp one below stay even when their neighbours are hidden. With
            // both the description and the banner off, the content still starts 24dp (4 + 20)
            // below the header.
            Spacer(Modifier.height(4.dp))

            // 自定义主体内容前的营销 / 宣传区域
            if (shouldShowPromotionBanner) {
                LoginPromotionBanner(Modifier.fillMaxWidth())
            }

            Spacer(Modifier.height(20.dp))

            // 主体内容区域
            Column(
                modifier = Modifier.fillMaxWidth(),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The slot gets its own centred, full-width column because the scroll column
                // aligns to Start, which keeps the description left-aligned while the slot content
                // is centred.
                content()
            }

            // 隐私协议勾选区
            if (shouldShowPrivacyBar) {
                // The checked state comes from isPrivacyChecked, and changes go out only through
                // the callback, so the caller must pass the new value back. The padding adds up to
                // 14dp on each side, 8dp above and 16dp below.
                AgreePrivacyCheckBar(
                    annotatedHelper = annotatedHelper,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 14.dp)
                        .padding(top = 8.dp, bottom = 16.dp),
                    isChecked = isPrivacyChecked,
                    isCheckBoxAlignedTop = false,
                    onPrivacyCheckedChanged = onPrivacyCheckedChanged
                )
            }
        }
    }
}
