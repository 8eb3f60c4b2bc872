/*
 * Hosts a swipeable role-detail video list in a Compose-backed Android view and connects swipe
 * events to a shared video player. The private setContent stores the composable in a state holder
 * and builds the composition right away if attached, otherwise on attach. Each swipe notifies the
 * emitter's listener and plays the video at index modulo the list size. The player is destroyed on
 * detach.
 */
package com.misadex.ipspace.bathmos.rn_native.ui.roleselect

import android.annotation.SuppressLint
import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.platform.AbstractComposeView
import com.misadex.ipspace.bathmos.rn_native.logic.helper.VideoListPlayManager
import com.misadex.ipspace.bathmos.rn_native.logic.viewmanager.DetailEventEmitter
import com.misadex.ipspace.bathmos.rn_native.logic.viewmanager.RoleVideoState
import logging.Logger3

@SuppressLint("ViewConstructor")
class RoleDetailSwiperView(context: Context,private val eventEmitter: DetailEventEmitter) : AbstractComposeView(context) {
    private var currentIndex = 0

    // The second constructor parameter keeps its default value
    internal var playerManager = VideoListPlayManager(context, singleMediaLoop = true, sceneTag = "roleDetail")
    internal var uiStates = RoleVideoState()

    // ---- Compose 容器核心 ----
    private val contentState = mutableStateOf<(@Composable () -> Unit)?>(null)
    private var contentSet = false

    init {
        // This runs after contentState and contentSet are initialized because they are declared
        // above the init block, so setContent can write to them safely.
        setContent {
            RoleDetailVideoSwiper(uiStates, playerManager.getVideoView(), playerManager::pause, playerManager::resume, ::onSwipeIndexChange)
        }
    }


    private fun onSwipeIndexChange(index: Int) {
        Logger3.d("RoleDetailSwiperView", "onSwipeIndexChange: $index")
        currentIndex = index
        eventEmitter.indexListener?.invoke(index)
        // The swipe index is wrapped, so index 5 with 3 videos plays video 2; with an empty list
        // nothing plays and an error is logged.
        withValidVideoSize { size ->
            playVideo(index % size)
        }
    }

    private fun playVideo(index: Int) {
        // The UI index stays -1 until the player's onPlay callback reports that video index has
        // started.
        uiStates.currentIndex = -1
        playerManager.playVideoIndex(index) {
            Logger3.d("RoleDetailSwiperView", "playVideo: onPlay $index")
            uiStates.currentIndex = index
        }
    }

    private fun withValidVideoSize(block: RoleVideoState.(Int) -> Unit) {
        val size: Int = uiStates.videos.size
        if(size > 0) {
            block.invoke(uiStates, size)
            return
        }
        Logger3.e("RoleDetailSwiperView", "withValidVideoSize: invalid size=$size")
    }

    private fun setContent(content: @Composable () -> Unit) {
        contentSet = true
        contentState.value = content
        if (isAttachedToWindow) createComposition()
    }

    /**
     * The composition is created on attach only once setContent has supplied content.
     */
    override val shouldCreateCompositionOnAttachedToWindow: Boolean
        get() = contentSet

    @Composable
    override fun Content() { contentState.value?.invoke() }

    override fun getAccessibilityClassName(): CharSequence = javaClass.name

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        playerManager.destroy()
    }
}
