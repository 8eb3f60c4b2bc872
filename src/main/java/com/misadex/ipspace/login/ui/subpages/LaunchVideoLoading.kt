/*
 * Shows the bottom loading panel of a launch screen. First it shows the app logo. After 500 ms it
 * swaps the logo for a randomly chosen promotional banner that slides up and fades in. A spinning
 * icon and a loading tip sit under them the whole time. LaunchVideoLoading owns the state. Its
 * showTips flag flips once from false to true, which both removes the logo and makes
 * PromotionalTipDialog visible. onAnimationEnd fires right after that flip, without waiting for
 * the banner's enter animation to finish.
 */
package com.misadex.ipspace.login.ui.subpages

import androidx.annotation.DrawableRes
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.slideInVertically
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.misadex.ipspace.login.R
import com.misadex.ipspace.login.ui.components.gradientBrush
import com.misadex.ipspace.login.ui.components.textStyles
import kotlinx.coroutines.delay
import kotlin.random.Random

@Preview(backgroundColor = 0x00000000, heightDp = 480, showBackground = true, widthDp = 360)
@Composable
fun LaunchVideoLoading(modifier: Modifier = Modifier, onAnimationEnd: () -> Unit = {}) {

    var showTips by remember { mutableStateOf(false) }
    // Picked once and kept across recompositions, so the banner stays the same when showTips
    // changes. Despite the name, it holds a drawable resource id from bannerIds, not a position in
    // that array.
    val selectedIndex by remember { mutableStateOf(pickRandomBanner()) }

    // Keyed on Unit, so it runs once per entry into composition and is not restarted by
    // recomposition. If the panel leaves composition within 500 ms, the coroutine is cancelled and
    // onAnimationEnd is never called.
    LaunchedEffect(Unit) {
        delay(500L)
        showTips = true
        onAnimationEnd()
    }

    // The fixed 480 dp height with bottom arrangement pins the stack to the bottom edge. Removing
    // the logo therefore makes the banner appear in roughly the same place.
    Column(
        modifier = modifier
            .height(480.dp)
            .background(brush = gradientBrush)
            .navigationBarsPadding(),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Bottom
    ) {

        // 宣传对话框显示之前，先展示应用 Logo
        if (!showTips) {
            // Dropped with no exit animation in the same recomposition that starts the banner's
            // enter animation.
            AppLogoBanner()
            Spacer(modifier = Modifier.height(4.dp))
        }

        // 宣传对话框
        PromotionalTipDialog(selectedIndex, showTips)

        Spacer(modifier = Modifier.height(16.dp))

        // 加载提示
        LoadingDescription()

        Spacer(modifier = Modifier.height(24.dp))
    }
}

@Preview(backgroundColor = 0xCC000000, showBackground = true)
@Composable
private fun AppLogoBanner(modifier: Modifier = Modifier) {
    Image(
        painter = painterResource(id = R.drawable.login_app_banner),
        contentDescription = null,
        modifier = Modifier
            .size(
                width = 165.dp,
                height = 67.dp
            )
            .then(modifier)
    )
}

@Preview(backgroundColor = 0xCC000000, showBackground = true)
@Composable
private fun LoadingDescription(modifier: Modifier = Modifier) {

    val infiniteTransition = rememberInfiniteTransition(label = "loading")
    // Runs 0 to 360 degrees every 2000 ms and restarts, so the icon turns once every two seconds.
    // Linear easing keeps the speed constant, so the jump from 360 back to 0 is invisible.
    val animatedAngle by infiniteTransition.animateFloat(
        initialValue = 0f,
        targetValue = 360f,
        animationSpec = infiniteRepeatable(
            animation = tween(durationMillis = 2000, easing = LinearEasing)
        ),
        label = "infinite_loading"
    )

    Row(
        modifier = modifier,
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {

        Image(
            painter = painterResource(id = R.drawable.ic_login_loading),
            contentDescription = null,
            modifier = Modifier
                .size(24.dp)
                .graphicsLayer {
                    // The angle is read inside the graphicsLayer block, so each frame only redraws
                    // the layer instead of recomposing the Row.
                    rotationZ = animatedAngle
                }
        )

        Text(
            text = stringResource(R.string.login_promotional_loading_tips),
            color = Color(0xD9FFFFFF),
            style = textStyles.font16
        )
    }
}

@Composable
private fun PromotionalTipDialog(
    @DrawableRes drawableId: Int,
    isVisible: Boolean,
    modifier: Modifier = Modifier
) {
    AnimatedVisibility(
        visible = isVisible,
        enter = slideInVertically(initialOffsetY = { it }) + fadeIn(),
    ) {
        Image(
            painter = painterResource(id = drawableId),
            contentDescription = null,
            modifier = Modifier
                .width(245.dp)
                .then(modifier),
            contentScale = ContentScale.Inside
        )
    }
}

@Preview(backgroundColor = 0xCC000000, heightDp = 800, showBackground = true, widthDp = 360)
@Composable
private fun PromotionalTips() {
    var visible by remember { mutableStateOf(true) }

    LaunchedEffect(Unit) {
        // 初始延迟
        delay(500L)
        visible = true
    }

    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Renders every banner at once so all five can be checked in a single preview.
        for (i in bannerIds) {
            PromotionalTipDialog(i, visible)
        }
    }
}

// 随机选取一张宣传 banner
private fun pickRandomBanner(): Int {
    // nextInt(size) returns a value from 0 to size minus 1, which is 0 to 4 for the five entries
    // here. Each banner is equally likely, and the array must not be empty.
    return bannerIds[Random.nextInt(bannerIds.size)]
}

// ---------------------banner 资源队列---------------------

@DrawableRes
private val bannerIds = intArrayOf(
    R.drawable.login_promotion_banner_1,
    R.drawable.login_promotion_banner_2,
    R.drawable.login_promotion_banner_3,
    R.drawable.login_promotion_banner_4,
    R.drawable.login_promotion_banner_5,
)
