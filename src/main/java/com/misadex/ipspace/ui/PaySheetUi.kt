/*
 * Draws a bottom payment sheet in Jetpack Compose: a header with a close button, a product name
 * and price card, a list of payment-method rows, an optional scrolling policy text, and a bar with
 * the price and a pay button. PaySheetUi keeps the chosen method in local state, which starts from
 * PayUiState.selectedPaymentMethod and changes only when a row whose method's isSelected is true
 * is tapped. The pay button's enabled flag is collected from PayUiState, and confirming hands the
 * locally chosen method to onConfirm. The private composables only lay out what they receive and
 * report taps through callbacks.
 */
package com.misadex.ipspace.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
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
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.misadex.pay.domestic.R

private val defaultPadding = 16.dp
private val sheetPadding = 24.dp
private val sheetCornerRadius = 24.dp
/**
 * Only the two top corners are rounded, because the two arguments fill topStart and topEnd and the
 * bottom corners default to zero.
 */
private val sheetShape = RoundedCornerShape(sheetCornerRadius, sheetCornerRadius)

private val cardShape = RoundedCornerShape(defaultPadding)

/**
 * One shared modifier chain that later layouts attach with then(). Clipping comes before
 * background so the white fill takes the rounded card shape.
 */
private val cardBackground = Modifier.clip(cardShape).background(Color.White)

/**
 * HTML markup with inline styles, passed to ScrollablePolicyInfo by PaySheetUiPreview; trimIndent
 * removes any common leading whitespace from the lines.
 */
private val policyHtml = """<span>Title</span><br/>
<span style='color:#000000;font:42px SimHei;'>1、消耗钻石购买加速火箭赠送抽奖机会，</span>
<span style='color:#007BFF;font:42px SimHei;'><b>抽10次必得大奖</b></span>
<span style='color:#000000;font:42px SimHei;'>，抽中大奖后保底计数会重置，奖励不可回退</span> <br/>
<span style='color:#000000;font:42px SimHei;'>2、奖励内容有经典精灵碎片和大奖，大奖是完整经典精灵或者典藏精灵碎片</span><br/>
<span style='color:#000000;font:42px SimHei;'>3、碎片可在【收集精灵-全部系列】填充解锁对应的精灵(经典碎片9合1，典藏碎片3合1)</span><br/>
<span style='color:#000000;font:42px SimHei;'>4、重复获得的奖励会转化为其他道具（钻石、经典精灵兑换券、通用典藏精灵碎片）</span><br/>
<span style='color:#000000;font:42px SimHei;'>5、四周内上新的精灵不会出现在奖池中</span><br/>
<span style='color:#000000;font:42px SimHei;'>6、每21天更新一期典藏精灵</span><br/>
<span style='color:#000000;font:42px SimHei;'>7、单次抽取钻石盲盒需要消耗1000钻石</span><br/>
<span style='color:#000000;font:42px SimHei;'>8、钻石不足可通过充值获得，兑换比例为：500钻石=1元</span><br/>
<span style='color:#000000;font:42px SimHei;'>9、钻石可通过做任务和探险获得</span><br/>
<span style='color:#000000;font:42px SimHei;'>10、不支持提现</span><br/>
<span style='color:#000000;font:42px SimHei;'><b>概率公示</b></span><br/><br/>
<span style='color:#000000;font:42px SimHei;'>风险提示:商品抽奖存在概率，付款请谨慎</span><br/>
<span style='color:#000000;font:42px SimHei;'>1、经典精灵碎片概率:97%</span><br/>
<span style='color:#000000;font:42px SimHei;'>2、完整经典精灵概率:1.35%</span><br/>
<span style='color:#000000;font:42px SimHei;'>3、典藏精灵碎片概率:1.65%</span><br/>
<span style='color:#000000;font:42px SimHei;'>4、10抽必中完整经典精灵或典藏精灵碎片</span>""".trimIndent()

/**
 * Always gives two decimals through String.format, which uses the default locale. For example,
 * 12.5f gives "12.50", or "￥12.50" when includeSymbol is true.
 */
private fun formatPrice(price: Float, includeSymbol: Boolean = false): String {
    val prefix = if (includeSymbol) "￥" else ""
    return String.format(prefix + "%.2f", price)
}

/**
 * A fixed 24dp radio indicator drawn by hand. When selected, a 3dp white dot sits on a 9dp blue
 * disc, leaving a 6dp blue ring. When not selected, an 8dp white disc covers a 9dp translucent
 * one, leaving a 1dp grey outline.
 */
@Composable
private fun CustomRadioButton(
    isSelected: Boolean = false
) {
    Box(
        modifier = Modifier
            .size(24.dp)
            .drawBehind {
                if (isSelected) {
                    drawCircle(
                        color = Color.Blue,
                        radius = 9.dp.toPx()
                    )
                    drawCircle(
                        color = Color.White,
                        radius = 3.dp.toPx()
                    )
                } else {
                    drawCircle(
                        color = Color(0x14000000),
                        radius = 9.dp.toPx()
                    )
                    drawCircle(
                        color = Color.White,
                        radius = 8.dp.toPx()
                    )
                }
            }
    )
}

/**
 * Entry point of the sheet. The caller supplies the state and three callbacks, and nothing here
 * closes the sheet by itself.
 */
@Composable
fun PaySheetUi(
    payUiState: PayUiState,
    onClose: () -> Unit = {},
    onConfirm: (PaymentMethod) -> Unit = {},
    onPayAvailableToast: (PaymentMethod) -> Unit = {}
) {
    // remember has no key, so if a later payUiState carries a different selectedPaymentMethod, the
    // selection already on screen stays as it is.
    var selectedPaymentMethod by remember { mutableStateOf(payUiState.selectedPaymentMethod) }
    // The system back gesture goes to onClose instead of the default back handling.
    BackHandler {
        onClose()
    }
    // The 220dp top padding caps how high the sheet can grow. The Column then pins itself to the
    // bottom of the remaining space.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .padding(top = 220.dp),
        contentAlignment = Alignment.TopStart
    ) {
        // The clip comes before the background so the fill gets rounded top corners.
        // navigationBarsPadding goes last so the content clears the system navigation bar.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .wrapContentHeight()
                .align(Alignment.BottomCenter)
                .clip(sheetShape)
                .background(paySheetColors.background)
                .padding(bottom = defaultPadding)
                .navigationBarsPadding(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            PaymentHeader(onClose = onClose)
            Spacer(modifier = Modifier.height(4.dp))
            val productInfo = payUiState.productInfo
            ProductInfoBar(productInfo, Modifier.padding(horizontal = sheetPadding))
            Spacer(modifier = Modifier.height(16.dp))
            PaymentChooseLayout(Modifier.padding(horizontal = sheetPadding)) {
                // The order of PaymentMethod.entries is the on-screen row order.
                PaymentMethod.entries.forEach { method ->
                    PaymentMethodSelector(
                        paymentMethod = method,
                        modifier = Modifier,
                        isSelected = selectedPaymentMethod == method,
                        onSelect = {
                            // an unavailable method is not selected, only reported
                            if (method.isSelected) {
                                selectedPaymentMethod = method
                            } else {
                                onPayAvailableToast(method)
                            }
                        }
                    )
                }
            }
            Spacer(modifier = Modifier.height(8.dp))
            val policyInfo = productInfo.policyInfo
            // The policy block is left out when policyInfo is null or empty, because a null
            // comparison with true is false.
            if (policyInfo?.isNotEmpty() == true) {
                // weight(1f) gives the policy block whatever height is left in the Column after
                // the fixed parts, and the text scrolls inside that space instead of pushing the
                // pay bar down.
                ScrollablePolicyInfo(policyInfo, Modifier
                    .padding(horizontal = sheetPadding)
                    .weight(1f))
            }
            Spacer(modifier = Modifier.height(8.dp))
            // enabled is read as Compose state, so each new value emitted by payUiState.enabled
            // redraws the pay button.
            val enabled by payUiState.enabled.collectAsState()
            // The lambda reads selectedPaymentMethod when the button is tapped, so the method
            // passed on is the latest local choice.
            ConfirmBar(productInfo, enabled, Modifier.padding(horizontal = sheetPadding), onConfirm = { onConfirm(selectedPaymentMethod) })
        }
    }
}

@Preview(
    showBackground = true,
    backgroundColor = 0xFF888888,
    widthDp = 360,
    heightDp = 800
)
/**
 * Previews only the policy text with policyHtml, inside PaySheetTheme.
 */
@Composable
private fun PaySheetUiPreview() {
    PaySheetTheme {
        ScrollablePolicyInfo(info = policyHtml)
    }
}

/**
 * Price on the left and a fixed 168x44dp pay button on the right, pushed to opposite ends by
 * SpaceBetween. The button is disabled whenever enabled is false.
 */
@Composable
private fun ConfirmBar(
    productInfo: ProductInfo,
    enabled: Boolean,
    modifier: Modifier = Modifier,
    onConfirm: () -> Unit = {}
) {
    Row(
        modifier = modifier
            .fillMaxWidth()
            .wrapContentHeight(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // The currency sign is drawn separately in the smaller font and lined up by baseline
            // with the larger amount. This is why formatPrice is called here without the symbol.
            Text(
                modifier = Modifier.alignByBaseline(),
                text = "￥",
                style = paySheetTokens.font16
            )
            Text(
                text = formatPrice(productInfo.price),
                modifier = Modifier.alignByBaseline(),
                style = paySheetTokens.font24
            )
        }
        Button(
            onClick = onConfirm,
            modifier = Modifier.size(168.dp, 44.dp),
            colors = ButtonDefaults.buttonColors(
                containerColor = paySheetColors.primary,
                contentColor = paySheetColors.actionButtonFont
            ),
            enabled = enabled
        ) {
            Text(text = "立刻支付")
        }
    }
}

/**
 * A white card with a 48dp title row above the content the caller supplies. After the 12dp top and
 * bottom padding, 24dp remain for the title text.
 */
@Composable
private fun PaymentChooseLayout(modifier: Modifier = Modifier,
                        content: @Composable () -> Unit) {
    Column(
        modifier = modifier
            .fillMaxWidth()
            .wrapContentHeight()
            .then(cardBackground),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Box(
            modifier = Modifier
                .height(48.dp)
                .padding(horizontal = defaultPadding, vertical = 12.dp),
            contentAlignment = Alignment.TopStart
        ) {
            Text(
                text = stringResource(R.string.choose_payment_method),
                style = paySheetTokens.font16
            )
        }
        content()
    }
}

@Preview(
    heightDp = 60,
    widthDp = 312
)
/**
 * Previews the last entry of PaymentMethod in the selected state.
 */
@Composable
private fun PaymentMethodSelectorPreview() {
    PaymentMethodSelector(
        paymentMethod = PaymentMethod.entries.last(),
        isSelected = true
    )
}

/**
 * A small drag handle above a 50dp bar with the close button on the left and a centred title.
 */
@Composable
private fun PaymentHeader(
    modifier: Modifier = Modifier,
    onClose: () -> Unit = {}
) {
    Column(
        modifier = modifier
            .fillMaxWidth()
            .wrapContentHeight()
            .padding(top = defaultPadding - 4.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The handle is a 36x4dp Spacer filled with a rounded rectangle whose corner radius is
        // half its height, so its ends are fully round.
        Spacer(
            Modifier
                .align(Alignment.CenterHorizontally)
                .size(width = 36.dp, 4.dp)
                .drawBehind {
                    drawRoundRect(
                        color = Color(0xffeeeeee),
                        cornerRadius = CornerRadius(2.dp.toPx()),
                    )
                }
        )
        Box(
            modifier = Modifier
                .height(50.dp)
                .fillMaxWidth(),
            contentAlignment = Alignment.TopStart
        ) {
            // 按钮
            IconButton(
                onClick = onClose,
                modifier = Modifier
                    .padding(start = defaultPadding - 4.dp)
                    .size(36.dp)
                    .align(Alignment.CenterStart)
            ) {
                // The icon is given a content description, so screen readers can announce the
                // close action.
                Icon(
                    modifier = Modifier.size(24.dp),
                    imageVector = Icons.Default.Close,
                    contentDescription = "关闭"
                )
            }

            // 居中的文案
            Text(
                text = stringResource(R.string.pay_sheet_title),
                modifier = Modifier
                    .align(Alignment.Center)
                    .wrapContentSize()
                    .padding(horizontal = 54.dp),
                style = paySheetTokens.font16,
                textAlign = TextAlign.Center
            )
        }
    }
}

@Composable
private fun PaymentMethodSelector(paymentMethod: PaymentMethod,
                          modifier: Modifier = Modifier,
                          isSelected: Boolean = false,
                          onSelect: (PaymentMethod) -> Unit = {}
) {
    // Rows whose method's isSelected is false are dimmed to 40% but stay clickable, so a tap can
    // still reach onSelect. Clip precedes clickable, so the press ripple follows the card shape.
    Row(
        modifier = modifier
            .alpha(if (paymentMethod.isSelected) 1f else 0.4f)
            .clip(cardShape)
            .clickable {
                onSelect.invoke(paymentMethod)
            }
            .fillMaxWidth()
            .wrapContentHeight()
            .padding(horizontal = defaultPadding, vertical = 12.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The image has no content description because the method name next to it already labels
        // the row.
        Image(
            painter = painterResource(paymentMethod.iconRes),
            contentDescription = null,
            modifier = Modifier.size(36.dp)
        )
        Spacer(
            modifier = Modifier.width(16.dp)
        )
        // The name takes weight(1f), which pushes the radio indicator to the end of the row.
        Text(
            text = stringResource(paymentMethod.nameRes),
            modifier = Modifier.weight(1f),
            style = paySheetTokens.font16
        )
        CustomRadioButton(isSelected)
    }
}

/**
 * A 56dp row with 16dp padding on every side, which leaves 24dp of height for the text. The name
 * takes the free width so the price keeps its full width.
 */
@Composable
private fun ProductInfoBar(productInfo: ProductInfo,
                   modifier: Modifier = Modifier) {
    // The Row is returned only as Unit, so this return has no effect on layout.
    return Row(
        modifier = modifier
            .fillMaxWidth()
            .height(56.dp)
            .then(cardBackground)
            .padding(defaultPadding),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = productInfo.name,
            modifier = Modifier
                .weight(1f)
                .wrapContentHeight(),
            style = paySheetTokens.font16,
            textAlign = TextAlign.Start
        )
        Spacer(
            modifier = Modifier.size(16.dp)
        )
        Text(
            text = formatPrice(productInfo.price, true),
            style = paySheetTokens.font16
        )
    }
}

/**
 * Shows policy HTML in a vertically scrolling box. The box's height comes from the caller's
 * modifier, such as the weight that PaySheetUi applies.
 */
@Composable
fun ScrollablePolicyInfo(info: String, modifier: Modifier = Modifier) {
    val scrollState = rememberScrollState()
    // scrollBar shares the same scrollState and is placed before verticalScroll, so it is applied
    // to the fixed viewport rather than to the moving content.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .scrollBar(scrollState)
            .verticalScroll(scrollState),
        contentAlignment = Alignment.TopStart
    ) {
        HtmlText(
            html = info,
            modifier = Modifier
                .fillMaxSize(),
            fontSize = 14f
        )
    }
}
