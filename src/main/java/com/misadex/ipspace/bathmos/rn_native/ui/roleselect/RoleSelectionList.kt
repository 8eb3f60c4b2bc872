/*
 * Shows a two-column staggered grid of role cards, followed by a full-width login entry, and can
 * place one shared VideoView under the card whose index equals state.currentIndex.
 * RoleSelectionContent reads SelectionState and builds one RoleCard per role. The cards send
 * events back up: the playing card reports its layout position and image width, which become the
 * video's offset and width, and each card's Glide listener reports a load result, which is counted
 * until onImageLoaded can fire once. RoleCard stacks RoleImageCard, an optional DialogueBubble and
 * a choose button. The bubble draws its text either as ellipsized lines or as two vertical columns
 * on a Canvas.
 */
package com.misadex.ipspace.bathmos.rn_native.ui.roleselect

import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.Image
import androidx.compose.foundation.LocalOverscrollConfiguration
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.staggeredgrid.LazyVerticalStaggeredGrid
import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridCells
import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridItemSpan
import androidx.compose.foundation.lazy.staggeredgrid.rememberLazyStaggeredGridState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Divider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.layout.positionInParent
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import com.quamerel.video.view.VideoView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.misadex.ipspace.bathmos.rn_native.R
import com.misadex.ipspace.bathmos.rn_native.data.Role
import com.misadex.ipspace.bathmos.rn_native.data.RoleDialogue
import com.misadex.ipspace.bathmos.rn_native.logic.viewmanager.SelectionState
import kotlinx.coroutines.FlowPreview
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter

/**
 * Preview of the login button stacked above the footer caption on a black background like the
 * page.
 */
@Composable
@Preview(showBackground = true, backgroundColor = 0xFF000000)
private fun FooterPreview() {
    Column(
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        LoginButton(
            text = "立即登录/注册",
            modifier = Modifier.width(156.dp)
        )
        PageFooter("登录后可查看更多角色")
    }
}


/**
 * One grid cell that fills RoleCardLayout with the image card and optional bubble and passes
 * clicks, layout and load events upward; it reports its image position only while videoPlaying,
 * and every cell compares against the same index, so at most one cell moves the shared video.
 */
@Composable
private fun RoleCard(
    role: Role,
    modifier: Modifier = Modifier,
    videoPlaying: Boolean = false,
    showingDialog: Boolean = false,
    chooseButtonText: String = "",
    onPositionChanged: ((LayoutCoordinates) -> Unit)? = null,
    onChooseClick: () -> Unit = {},
    onRoleVideoClicked: () -> Unit = {},
    onWidth: ((Dp) -> Unit)? = null,
    onImageLoaded: (Boolean) -> Unit = {}
) {
    // Needed to turn the image's pixel width into Dp for onWidth.
    val density = LocalDensity.current
    // Starts true, so when videoPlaying turns true the first composition still shows the image;
    // the effect below then flips it to false, and the ImageView is hidden only on the following
    // recomposition.
    var showImageLater by remember {
        mutableStateOf(true)
    }

    // 播放视频时隐藏图片
    DisposableEffect(videoPlaying) {
        // Runs after each change of videoPlaying; on false it resets to true, but showImage
        // ignores this value while not playing anyway.
        showImageLater = !videoPlaying
        onDispose { }
    }

    RoleCardLayout(
        modifier = modifier,
        onChooseClick = onChooseClick,
        chooseButtonText = chooseButtonText
    ) {
        // The URL is remembered per role, so a slot that gets a new role reads its URL again.
        val imageUrl = remember(role) { role.listVideo?.frameImageUrl }
        // Remembered so the same interaction source survives recomposition; with indication = null
        // the tap has no ripple.
        val interSource = remember { MutableInteractionSource() }
        RoleImageCard(
            name = role.name,
            modifier = Modifier
                .clickable(
                    indication = null,
                    interactionSource = interSource,
                    onClick = {
                        onRoleVideoClicked()
                    }
                )
                .onGloballyPositioned {
                    // Reads videoPlaying captured in this composition, so a card stops moving the
                    // shared video once it is recomposed as not playing.
                    if (videoPlaying) {
                        onPositionChanged?.invoke(it)
                    }
                },
            imageUrl = imageUrl,
            showImage = if (videoPlaying) showImageLater else true,
            onImageSizeChanged = {
                onWidth?.invoke(with(density) {
                    // onImageSizeChanged gives pixels; for example, 420 px at density 2.625
                    // becomes 160 dp, which the parent uses as the video width.
                    it.width.toDp()
                })
            },
            onImageLoaded = onImageLoaded
        )

        // 对话框
        if (showingDialog) {
            // Drawn inside the card's Box after the image, so it lies over it, shifted from the
            // top-left by the role's own Dp pair.
            DialogueBubble(
                role.dialogue,
                Modifier.offset(role.dialogue.offsetDpPair.first, role.dialogue.offsetDpPair.second)
            )
        }
    }
}

/**
 * Column shell for a card: slot content above a choose button, 8dp apart and centered; the slot
 * gets BoxScope so overlays like the bubble can stack on the image.
 */
@Composable
fun RoleCardLayout(
    modifier: Modifier = Modifier,
    onChooseClick: () -> Unit = {},
    chooseButtonText: String = "",
    content: @Composable BoxScope.() -> Unit = {}
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // 图片
        Box {
            content()
        }

        // 选择按钮
        ChooseRoleButton(
            text = chooseButtonText,
            onClick = onChooseClick
        )
    }
}


/**
 * Preview with five roles, no video view and the first card's bubble shown; offsets are given as
 * comma-separated pairs, and one role has an empty offset.
 */
@Composable
@Preview(showBackground = true, backgroundColor = 0xFF000000)
private fun RoleCardListPagePreview() {
    // A fresh state is filled field by field before RoleSelectionContent reads it.
    val state = SelectionState()
    state.roles = listOf(
        Role(
            0,
            name = "susu",
            dialogue = RoleDialogue(text = "哈哈哈哈哈哈哈哈哈啊", offset = "133,336", type = 2)
        ),
        Role(
            1,
            name = "susu",
            dialogue = RoleDialogue(text = "哈哈哈哈哈哈哈哈哈啊", offset = "92,336", type = 1)
        ),
        Role(
            2,
            name = "susu",
            dialogue = RoleDialogue(text = "哈哈哈哈哈哈哈哈哈啊", offset = "", type = 0)
        ),
        Role(
            3,
            name = "susu",
            dialogue = RoleDialogue(text = "哈哈哈哈哈哈哈哈哈啊", offset = "92,336", type = 1)
        ),
        Role(
            4,
            name = "susu",
            dialogue = RoleDialogue(text = "哈哈哈哈哈哈哈哈哈啊", offset = "92,336", type = 1)
        )
    )
    state.primaryText = "设为互动壁纸"
    // This index picks the card that shows its bubble; the playing card comes from currentIndex
    // instead.
    state.currentRoleIndex = 0
    state.title = "立即登录/注册"
    state.secondaryText = "登录后可查看更多角色"
    RoleSelectionContent(
        state = state,
        modifier = Modifier.fillMaxSize(),
        listContentPadding = PaddingValues(16.dp)
    )
}

@Composable
@Preview(showBackground = true, backgroundColor = 0xFF000000, widthDp = 156, heightDp = 248)
private fun RoleCardPreview() {
    RoleImageCard(
        name = "susu"
    )
}

/**
 * Fixed-ratio rounded card holding a Glide-loaded ImageView, a bottom fade and the role name,
 * drawn in that order.
 */
@Composable
private fun RoleImageCard(
    name: String,
    modifier: Modifier = Modifier,
    imageUrl: String? = null,
    showImage: Boolean = true,
    onImageSizeChanged: ((IntSize) -> Unit)? = null,
    onImageLoaded: (Boolean) -> Unit = {}
) {
    // 156f / 248f makes height follow width: a 156dp-wide card is 248dp tall, and a 160dp-wide one
    // about 254dp.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .aspectRatio(156f / 248f) // 卡片宽高比
            .clip(RoundedCornerShape(12.dp)),
    ) {
        // 角色图片
        key(imageUrl) {
            // The view fills the box, so onSizeChanged reports the whole card size; AndroidView
            // lets Glide load into a plain ImageView.
            AndroidView(modifier = Modifier
                .fillMaxSize()
                .onSizeChanged { size ->
                    onImageSizeChanged?.invoke(size)
                }, factory = { ctx ->
                ImageView(ctx).apply {
                    // CENTER_CROP fills the ratio box and crops the overflow instead of leaving
                    // bars.
                    scaleType = ImageView.ScaleType.CENTER_CROP
                    // The load starts when the view is created. update changes nothing but
                    // visibility; a new imageUrl recreates the view and so reloads the image.
                    Glide.with(context)
                        .load(imageUrl)
                        .addListener(RoleImageLoadListener(imageUrl, onImageLoaded))
                        .into(this)
                }
            }, update = {
                it.visibility = if (showImage) View.VISIBLE else View.GONE
            })
        }

        // Drawn after the image, so it darkens the bottom 48dp toward 0xCC black under the white
        // name; a playing card hides only its ImageView, so this fade and the name still draw over
        // the video beneath.
        Box( // 底部渐变遮罩
            modifier = Modifier
                .fillMaxWidth()
                .height(48.dp)
                .align(Alignment.BottomCenter)
                .background(
                    Brush.verticalGradient(
                        colors = listOf(
                            Color.Transparent,
                            Color(0xCC000000)
                        )
                    )
                )
        )
        Text( // 角色名称
            text = name,
            color = Color.White,
            style = TextStyle(color = Color.White, fontSize = 15.sp),
            modifier = Modifier
                .align(Alignment.BottomStart)
                .padding(12.dp)
        )
    }
}

/**
 * Preview of two bubbles built from different type values, one with an empty offset.
 */
@Composable
@Preview
private fun DialoguePreview() {
    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        DialogueBubble(RoleDialogue("哈哈哈哈哈哈哈哈哈哈哈哈哈哈哈哈", "100,100", 1))
        DialogueBubble(RoleDialogue("哈哈哈哈哈哈哈哈哈哈哈哈哈哈", "", 2))
    }
}

/**
 * Bubble box sized by the dialogue's own width and height; the frame drawable and the text layout
 * both switch on isHorizontal.
 */
@Composable
private fun DialogueBubble(dialogue: RoleDialogue, modifier: Modifier = Modifier) {
    // The caller's offset modifier comes first and the size is added after it, so the offset moves
    // the already-sized box.
    val size = modifier
        .width(dialogue.width)
        .height(dialogue.height)
    Box(
        modifier = size,
        contentAlignment = Alignment.TopStart
    ) {
        // 外框
        Image(
            painter = painterResource(
                id = if (dialogue.isHorizontal) R.drawable.role_dialogue_frame_horizontal else R.drawable.role_dialogue_frame_vertical
            ),
            contentDescription = null
        )

        // 文字
        if (dialogue.isHorizontal) {
            // Wrapping text limited to two lines; the padding keeps the text inside the frame art.
            LimitedWidthTextLayout(
                dialogue.text,
                Modifier
                    .padding(start = 9.dp, end = 7.dp, top = 9.dp, bottom = 2.dp)
                    .fillMaxSize()
            )
        } else {
            // columnSpacing is multiplied by density inside, so 1 leaves only a one-density-unit
            // gap between the columns.
            VerticalTwoColumnText(
                text = dialogue.text,
                modifier = Modifier
                    .padding(start = 8.dp, top = 8.dp)
                    .fillMaxSize(),
                columnSpacing = 1f
            )
        }
    }
}

/**
 * 垂直双列文本显示组件
 *
 * @param text 要显示的文本
 * @param modifier 修饰符
 * @param color 文本颜色
 * @param fontSize 字体大小（sp单位）
 * @param charsPerColumn 每列显示的字符数，默认7个字符
 * @param columnSpacing 两列之间的间距（dp单位）
 */
@Composable
private fun VerticalTwoColumnText(
    text: String,
    modifier: Modifier = Modifier,
    color: Color = Color.Black,
    fontSize: Float = 12f,
    charsPerColumn: Int = 7,
    columnSpacing: Float = 4f
) {
    // The plain density factor scales fontSize and spacing into pixels for the native Paint.
    val density = LocalDensity.current.density
    // 创建可复用的Paint对象，避免频繁创建
    val paintWrap = remember {
        // Remembered without keys, so the color and fontSize from the first composition stay in
        // effect even if later calls pass other values.
        Paint().apply {
            this.color = color.toArgb()
            textSize = fontSize * density
            typeface = Typeface.DEFAULT
            isAntiAlias = true
        }
    }

    // 计算文本布局参数
    val lineHeight = paintWrap.fontSpacing
    // At density 3 with fontSize 12: 12 × 3 × 1.2 = 43.2 px per column; with columnSpacing 1 the
    // total is 43.2 × 2 + 1 × 3 = 89.4.
    val columnWidth = fontSize * density * 1.2f // 列宽，根据字符大小适当调整
    val totalWidth = columnWidth * 2 + columnSpacing * density

    // 处理文本截断逻辑
    fun truncateText(text: String): String {
        val maxChars = charsPerColumn * 2 // 最多显示两列的字符数
        // Longer text keeps maxChars - 1 characters plus an ellipsis, so the result still fills
        // both columns exactly: 16 characters with 7 per column become 13 plus "…".
        return if (text.length <= maxChars) {
            text
        } else {
            // 超出部分截断，最后一个字符位置用省略号
            text.take(maxChars - 1) + "…"
        }
    }

    // 将文本分配到两列
    val displayText = truncateText(text)
    // Ceiling division: 14 characters at 7 per column give (14 + 6) / 7 = 2 columns; 5 characters
    // give 1.
    val columns = (displayText.length + charsPerColumn - 1) / charsPerColumn

    Canvas(
        modifier = modifier
            .width(totalWidth.dp)
            .height((columns * lineHeight).dp)
    ) {
        // The Android canvas is used so each character can be drawn with the Paint at an exact
        // baseline.
        val nativeCanvas = drawContext.canvas.nativeCanvas

        // 绘制文本
        displayText.forEachIndexed { index, char ->
            val column = index / charsPerColumn
            // Characters fill a column top to bottom, then move right: with 7 per column, index 9
            // lands in column 1, row 2.
            val row = index % charsPerColumn
            // Each later column starts one column width plus the spacing further right; index 9 at
            // density 3 with spacing 1 sits at x = 43.2 + 3 = 46.2.
            val x = (column * (columnWidth + columnSpacing * density))
            // drawText takes y as the baseline, so row 0 sits one line height down and its glyph
            // stays inside the canvas; index 9 gets y = 3 × lineHeight.
            val y = (row + 1) * lineHeight

            nativeCanvas.drawText(char.toString(), x, y.toFloat(), paintWrap)
        }
    }
}

/**
 * Centered caption between two faint lines, 32dp on the left and 30dp on the right, with 24dp
 * margins above and below.
 */
@Composable
private fun PageFooter(text: String, modifier: Modifier = Modifier) {
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(vertical = 24.dp, horizontal = 30.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Center
    ) {
        // 左侧线
        Divider(
            color = Color(0x59FFFFFF),
            modifier = Modifier
                .width(32.dp)
        )
        // 文字
        Text(
            text = text,
            style = TextStyle(color = Color(0x8CFFFFFF), fontSize = 13.sp),
            modifier = Modifier.padding(horizontal = 12.dp)
        )
        // 右侧线
        Divider(
            color = Color(0x59FFFFFF),
            modifier = Modifier
                .width(30.dp)
        )
    }
}

@Composable
private fun LoginButton(
    text: String,
    modifier: Modifier = Modifier,
    onClick: () -> Unit = {},
) {
    // One shape is used both to clip the gradient and for the Button, so the painted corners match
    // the button's.
    val shape = RoundedCornerShape(12.dp)
    // A transparent container lets the gradient painted by the modifier show through the Material
    // button.
    Button(
        onClick = onClick,
        shape = shape,
        contentPadding = PaddingValues(horizontal = 12.dp),
        colors = ButtonDefaults.buttonColors(
            containerColor = Color.Transparent
        ),
        modifier = Modifier
            .height(48.dp)
            .then(modifier)
            .clip(shape)
            .background(
                brush = Brush.linearGradient(
                    colors = listOf(
                        Color(0xFFFFEDC0),
                        Color(0xFF73C1D7)
                    )
                )
            )
    ) {
        // 左侧图标
        Image(
            painter = painterResource(id = R.drawable.role_select_icon),
            contentDescription = null,
            modifier = Modifier
                .size(24.dp)
        )

        // 文本
        Text(
            text = text,
            style = TextStyle(
                color = Color(0xD9000000),
                fontSize = 13.sp,
                letterSpacing = 1.6.sp,
                lineHeight = 17.sp
            ),
            modifier = Modifier
                .weight(1f), textAlign = TextAlign.Center
        )
    }
}

/**
 * Two-line ellipsized text in a box maxChars × 12 wide; the default of 8 gives 96dp, about eight
 * 12sp glyphs side by side.
 */
@Composable
private fun LimitedWidthTextLayout(
    text: String,
    modifier: Modifier = Modifier,
    maxChars: Int = 8
) {
    val fontSize = 12.sp // 字体大小
    // The font size value 12 is taken as dp, so 8 × 12 = 96dp.
    val maxDp: Dp = (maxChars * fontSize.value).dp // 字符数 * 字号

    Box(
        modifier = modifier
            .width(maxDp) // 限制最大宽度
    ) {
        Text(
            text = text,
            fontSize = 12.sp,
            lineHeight = 16.sp,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis, // 省略号
        )
    }
}

@Composable
private fun ChooseRoleButton(
    modifier: Modifier = Modifier,
    text: String = "",
    onClick: () -> Unit = {}
) {
    // RoundedCornerShape(100) means corners of 100 percent, so both ends stay fully round at any
    // width.
    val shape = RoundedCornerShape(100)
    // A transparent container makes the blue vertical gradient from the modifier the visible fill,
    // at a fixed 29dp height.
    Button(
        onClick = onClick,
        contentPadding = PaddingValues(horizontal = 16.dp, vertical = 0.dp),
        colors = ButtonDefaults.buttonColors(
            containerColor = Color.Transparent
        ),
        modifier = Modifier
            .clip(shape)
            .background(
                brush = Brush.verticalGradient(
                    colors = listOf(
                        Color(0xFF147DED),
                        Color(0xFF2F99FC)
                    )
                )
            )
            .height(29.dp)
    ) {
        Text(
            text = text,
            modifier = Modifier,
            style = TextStyle(color = Color.White, fontSize = 13.sp)
        )
    }
}

/**
 * 角色选择列表
 *
 * 两列瀑布式列表，可在当前角色卡片位置上叠加背景视频。
 */
@OptIn(ExperimentalFoundationApi::class, FlowPreview::class)
@Composable
fun RoleSelectionContent(
    state: SelectionState,
    modifier: Modifier = Modifier,
    videoView: VideoView? = null, // 背景视频
    listContentPadding: PaddingValues = PaddingValues(0.dp),
    onSwipe: (position: Int) -> Unit = {},
    onLoginClick: () -> Unit = {},
    onSetRoleBtnClick: (Int) -> Unit = {},
    onRoleVideoClick: (Int) -> Unit = {},
    onImageLoaded: (Boolean) -> Unit = {},
) {
    val lazyGridState = rememberLazyStaggeredGridState()
    // Runs once with the onSwipe from the first composition; debounce waits for 300 ms without
    // change, so a fling reports only where it settles, and distinctUntilChanged drops repeats,
    // such as scrolling away and back inside the window.
    LaunchedEffect(Unit) {
        snapshotFlow { lazyGridState.firstVisibleItemIndex }
            .debounce(300L)
            .distinctUntilChanged()
            .collect { n ->
                onSwipe(n)
            }
    }

    // Offset.Infinite gives Int.MAX_VALUE through toInt(), so until a playing card reports its
    // position the video is placed far outside the visible area.
    var videoOffset by remember { mutableStateOf(Offset.Infinite) }
    // Set from a card image's size; the video uses the same aspect ratio as the card, so width
    // alone fixes its size.
    var videoWidth by remember { mutableStateOf(Dp.Unspecified) }
    var successLoadCount by remember { mutableStateOf(0) }
    var failedLoadCount by remember { mutableStateOf(0) }
    // Set once the first results have been reported, so onImageLoaded fires at most once per
    // composition of this page.
    var imageLoadReported by remember { mutableStateOf(false) }
    // Frame in which card positions become the video offset; it is null before the first layout,
    // and card reports made then are dropped.
    var containerCoordinates by remember { mutableStateOf<LayoutCoordinates?>(null) }
    // 角色列表更新后重置视频位置
    LaunchedEffect(Unit) {
        // Each non-empty roles value the flow sees moves the video off-screen until the playing
        // card reports a fresh position; empty lists leave the offset as it is.
        snapshotFlow { state.roles }
            .filter { l -> l.isNotEmpty() }
            .collect {
                videoOffset = Offset.Infinite
            }
    }
    // 前两张图片加载结束后回调
    LaunchedEffect(successLoadCount, failedLoadCount) {
        // The threshold is the first two cards, or fewer when the list is shorter: 1 role needs
        // one result, and 0 roles (the page's roles are set before it is composed) passes at once
        // with no failures. onImageLoaded is called only once.
        if (!imageLoadReported && successLoadCount + failedLoadCount >= 2.coerceAtMost(state.roles.size)) {
            // Set before the call, so later increments of either count cannot report again.
            imageLoadReported = true
            onImageLoaded(failedLoadCount == 0)
        }
    }
    // Children draw in order, so the video drawn first lies under the grid and shows through the
    // playing card once its ImageView is gone.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .onGloballyPositioned { containerCoordinates = it }
    ) {
        // The factory returns the view passed in rather than creating one.
        videoView?.also {
            AndroidView(
                factory = { ctx ->
                    videoView
                },
                modifier = Modifier
                    .width(videoWidth)
                    .aspectRatio(156f / 248f) // 卡片宽高比
                    .offset {
                        // The lambda offset reads videoOffset during placement, so a position
                        // change moves the video without recomposing it.
                        IntOffset(
                            videoOffset.x.toInt(),
                            videoOffset.y.toInt()
                        )
                    }
                    .clip(RoundedCornerShape(12.dp))
            )
        }

        // Providing null turns off the overscroll effect on the grid.
        CompositionLocalProvider(
            LocalOverscrollConfiguration provides null
        ) {
            // The caller's modifier goes to the grid, not to the outer Box.
            LazyVerticalStaggeredGrid(
                modifier = modifier.fillMaxSize(),
                contentPadding = listContentPadding,
                columns = StaggeredGridCells.Fixed(2),
                verticalItemSpacing = 16.dp,
                horizontalArrangement = Arrangement.spacedBy(16.dp),
                state = lazyGridState,
            ) {
                // Items are keyed by position, so a role that moves in the list is shown by
                // whichever slot holds its new index.
                items(state.roles.size) { index ->
                    val role = state.roles[index]
                    // videoPlaying and showingDialog compare against two separate indices in the
                    // state, so the video card and the bubble card can differ.
                    RoleCard(
                        role = role,
                        videoPlaying = state.currentIndex == index,
                        showingDialog = state.currentRoleIndex == index,
                        chooseButtonText = state.primaryText,
                        onChooseClick = {
                            onSetRoleBtnClick(index)
                        },
                        onRoleVideoClicked = {
                            onRoleVideoClick(index)
                        },
                        onPositionChanged = {
                            containerCoordinates?.let { c ->
                                videoOffset = c.localPositionOf(it, Offset.Zero)
                            }
                        },
                        onWidth = {
                            videoWidth = it
                        },
                        onImageLoaded = { loaded ->
                            if (loaded) successLoadCount++ else failedLoadCount++
                        }
                    )
                }

                // 登录入口
                item(span = StaggeredGridItemSpan.FullLine) {
                    // The last grid item, spanning both columns below all role cards.
                    Column(
                        verticalArrangement = Arrangement.spacedBy(16.dp),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        LoginButton(
                            text = state.title,
                            // Alpha 0 hides the button (loginButtonVisibility) but keeps its place.
                            modifier = Modifier.alpha(if (state.visible) 1f else 0f),
                            onClick = onLoginClick
                        )
                        PageFooter(state.secondaryText)
                    }
                }
            }
        }
    }
}

/**
 * Glide listener that reports each request's outcome as true or false; returning false from both
 * methods lets Glide go on to set the image, or handle the error, on the target itself.
 */
private class RoleImageLoadListener(
    val imageUrl: String? = null,
    val onImageLoaded: ((Boolean) -> Unit)? = null
) :
    RequestListener<Drawable> {

    override fun onLoadFailed(
        e: GlideException?,
        model: Any?,
        target: Target<Drawable?>,
        isFirstResource: Boolean
    ): Boolean {
        // A failed request counts toward failedLoadCount in RoleSelectionContent and makes the
        // final report false.
        onImageLoaded?.invoke(false)
        return false
    }

    override fun onResourceReady(
        resource: Drawable,
        model: Any,
        target: Target<Drawable?>?,
        dataSource: DataSource,
        isFirstResource: Boolean
    ): Boolean {

        // A finished request counts toward successLoadCount in RoleSelectionContent.
        onImageLoaded?.invoke(true)
        return false
    }
}
