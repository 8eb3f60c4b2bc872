/*
 * Shows an effectively endless horizontal carousel of video cover frames, with one shared native
 * video view drawn behind the pages and shifted sideways so it follows the current page during a
 * drag. Three effects connect the pager with the caller: settled page changes go out through
 * onIndexChange, changes to states.lastIndex trigger animated scrolls, and scroll start and stop
 * trigger pause, resume and an offset reset. Each page maps its raw index into states.videos by
 * modulo, and the current page hides its cover so the video shows through.
 */
package com.misadex.ipspace.bathmos.rn_native.ui.roleselect

import android.view.View
import android.widget.ImageView
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.viewinterop.AndroidView
import com.quamerel.video.view.VideoView
import com.bumptech.glide.Glide
import com.misadex.ipspace.bathmos.rn_native.logic.viewmanager.RoleVideoState
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.filter
import logging.Logger

/**
 * 角色详情视频轮播：无限循环的横向 Pager，当前页的视频随页面位置一起偏移。
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun RoleDetailVideoSwiper(
    states: RoleVideoState,
    view: VideoView?,
    onSwipePause: () -> Unit = {},
    onSwipeResume: () -> Unit = {},
    onIndexChange: (Int) -> Unit = {}
) {
    // Horizontal shift in pixels for the video view; only the current page's layout callback sets
    // it, and it returns to 0 once scrolling stops.
    var videoOffset by remember { mutableStateOf(0f) }

    val pageCount = remember(states.videos) {
        // Kept at least 1 so the modulo below never divides by zero when the list is empty.
        maxOf(states.videos.size, 1)
    }

    // Starts near the middle of Int.MAX_VALUE pages, rounded down to a multiple of pageCount so
    // the first page maps to video 0; with pageCount 4, 1073741823 minus 3 gives 1073741820.
    val pagerState = rememberPagerState(
        initialPage = Int.MAX_VALUE / 2 - (Int.MAX_VALUE / 2 % pageCount),
        pageCount = { Int.MAX_VALUE }
    )

    // 监听翻页变化，上报给调用方
    LaunchedEffect(Unit) {
        // The value reported is the raw pager page, not reduced by pageCount.
        snapshotFlow { pagerState.settledPage }
            .distinctUntilChanged()
            .collect { onIndexChange(it) }
    }

    // 监听 states 中的 lastIndex，执行翻页动画
    LaunchedEffect(Unit) {
        // Values of -1 are ignored, and the 200 ms debounce means only the last of several quick
        // changes is animated to.
        snapshotFlow { states.lastIndex }
            .filter { it != -1 }
            .distinctUntilChanged()
            .debounce(200)
            .collect {
                try {
                    // Exceptions are logged so that one failed scroll does not end this
                    // collection.
                    pagerState.animateScrollToPage(it)
                } catch (e: Exception) {
                    Logger.e("RoleDetailVideoSwiper", "error animating to page: $it", e)
                }
            }
    }


    LaunchedEffect(Unit) {
        // drop(1) skips the first value, so onSwipeResume is not called on first composition.
        snapshotFlow { pagerState.isScrollInProgress }
            .drop(1)
            .distinctUntilChanged()
            // 只处理滑动时视频暂停/恢复，以及滑动结束后视频偏移量归零
            .collect {
            if (it) {
                onSwipePause()
            } else {
                onSwipeResume()
                videoOffset = 0f
            }
        }
    }


    Box(modifier = Modifier.fillMaxSize()) {
        if (view != null) {
            // Declared before the pager, so the pages draw on top of the video.
            AndroidView(
                factory = { view },
                modifier = Modifier
                    .fillMaxSize()
                    .offset {
                        IntOffset(
                            x = videoOffset.toInt(),
                            y = 0,
                        )
                    }
            )
        }

        HorizontalPager(
            modifier = Modifier.fillMaxSize(),
            state = pagerState,
            beyondViewportPageCount = 1,
        ) { rawPage ->
            if (states.videos.isEmpty()) return@HorizontalPager
            // With pageCount 4, raw page 1073741821 maps to video 1.
            val realIndex = rawPage % pageCount
            val isCurrent = remember(realIndex) { derivedStateOf { realIndex == states.currentIndex } }

            VideoCard(
                isPlaying = isCurrent.value,
                imageUrl = states.videos[realIndex].frameImageUrl,
                onPositionChanged = {
                    if (isCurrent.value) {
                        // Only the current page moves the video, so it tracks that page's x
                        // position in the root during a drag.
                        videoOffset = it.positionInRoot().x
                    }
                },
            )
        }
    }
}

@Composable
private fun VideoCard(
    isPlaying: Boolean,
    imageUrl: String,
    onPositionChanged: (LayoutCoordinates) -> Unit = {}
) {
    val modifier = Modifier
        .fillMaxSize()
        .onGloballyPositioned(onPositionChanged)

    AndroidView(
        factory = { ctx ->
            ImageView(ctx).apply {
                scaleType = ImageView.ScaleType.CENTER_CROP

                // 用 Glide 加载图片
                Glide.with(context).load(imageUrl).into(this)
            }
        },
        update = {
            Glide.with(it.context).load(imageUrl).into(it)
            it.visibility = if (isPlaying) {
                // Hiding the cover on the playing page reveals the video view underneath.
                View.GONE
            } else {
                View.VISIBLE
            }

        },
        modifier = modifier,
    )
}
