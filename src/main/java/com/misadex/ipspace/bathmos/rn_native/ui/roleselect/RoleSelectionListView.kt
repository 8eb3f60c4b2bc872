/*
 * Hosts a Compose role-selection list inside an Android View and drives one shared video player
 * across the roles currently in view. setUpRoleData hands the roles' list videos to a
 * VideoListPlayManager and records which role each video belongs to. The Compose content reports
 * scrolling and image loading back through callbacks. Scrolling picks a window of visible roles
 * and restarts playback when the playing role leaves it, and each finished video moves on to the
 * next visible role. The player's view reaches the composition only after the first image-load
 * result, and the player is destroyed on detach.
 */
package com.misadex.ipspace.bathmos.rn_native.ui.roleselect

import android.annotation.SuppressLint
import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.AbstractComposeView
import com.quamerel.video.view.VideoView
import com.misadex.ipspace.bathmos.rn_native.data.Role
import com.misadex.ipspace.bathmos.rn_native.logic.helper.VideoListPlayManager
import com.misadex.ipspace.bathmos.rn_native.logic.viewmanager.SelectionEventEmitter
import com.misadex.ipspace.bathmos.rn_native.logic.viewmanager.SelectionState
import logging.Logger

@SuppressLint("ViewConstructor")
class RoleSelectionListView(
    context: Context,
    private val eventEmitter: SelectionEventEmitter
) : AbstractComposeView(context) {

    /**
     * Stays false until setContent runs, so attaching to a window before content exists creates no
     * composition.
     */
    private var createCompositionOnAttach = false

    private var imageLoaded = false

    /**
     * Shared with the composable; currentIndex is the role index that is playing, or -1 while a
     * switch is pending.
     */
    internal var states: SelectionState = SelectionState()

    private val playManager = VideoListPlayManager(
        context = context,
        playListLoop = true,
        sceneTag = "roleSelect"
    )

    /**
     * Snapshot state, so Content recomposes when it is replaced.
     */
    private var contentState: (@Composable () -> Unit)? by mutableStateOf(null)

    private var videoViewState: VideoView? by mutableStateOf(null)

    private var visibleIndexes: List<Int> = emptyList()

    // The role index of each video in the play manager's list, in list order
    private var videoRoleIndexes: List<Int> = emptyList()

    init {
        configPlayManager()
        // The lambda reads videoViewState, which is snapshot state, so the list recomposes once
        // the player view is assigned.
        setContent {
            RoleSelectionContent(
                state = states,
                videoView = videoViewState,
                listContentPadding = states.contentPadding,
                onSwipe = ::emitVisibleVideoIndexes,
                onLoginClick = eventEmitter.onLoginClick,
                onSetRoleBtnClick = eventEmitter.onSetRoleBtnClick,
                onRoleVideoClick = eventEmitter.onRoleVideoClick,
                onImageLoaded = ::onImageLoadedResult,
            )
        }
    }

    private fun configPlayManager() {
        // When a video finishes, move on to the next visible one, wrapping around
        playManager.setOnVideoFinishedCallback { videoIndex: Int ->
            val index = videoRoleIndexes[videoIndex]
            eventEmitter.onVideoFinished(index)
            // Example: with visibleIndexes [2, 3, 5] and role 5 finishing, currentIndex is 2, so
            // (2 + 1) % 3 = 0 picks role 2. If the finished role is not visible, the same role
            // plays again.
            val lastVisibleIndex = visibleIndexes.lastIndex
            val currentIndex = visibleIndexes.indexOf(index)
            var nextIndex = index
            if (currentIndex != -1 && lastVisibleIndex >= 0) {
                nextIndex = visibleIndexes[(currentIndex + 1) % visibleIndexes.size]
            }
            setPlayableVideoIndex(nextIndex)
        }
    }

    private fun emitVisibleVideoIndexes(firstVisibleItemIndex: Int) {
        // Up to four items starting at the first visible one count as visible, those with a list video
        val changedIndexes = mutableListOf<Int>()
        // Example: with firstVisibleItemIndex 3, only roles 3 to 6 are checked.
        states.roles.forEachIndexed { i, role ->
            if ((i - firstVisibleItemIndex) in 0..<4 && role.listVideo != null) changedIndexes.add(i)
        }

        Logger.d("RoleSelectionListView", "emitVisibleVideoIndexes: first=$firstVisibleItemIndex indexes=$changedIndexes")
        eventEmitter.onVisibleVideoIndexes(changedIndexes)

        visibleIndexes = changedIndexes

        val currentPlayingIndex = states.currentIndex
        // Playback only restarts when the playing index has left the window. A window without a
        // video starts nothing.
        if (changedIndexes.isNotEmpty() && currentPlayingIndex !in changedIndexes) {
            setPlayableVideoIndex(visibleIndexes.first())
        }
    }

    private fun setPlayableVideoIndex(index: Int) {
        // Cleared first so the UI shows nothing as playing until the manager confirms the new
        // video in its callback.
        states.currentIndex = -1
        // The manager works with positions in its own video list, so the role index is converted
        // back through videoRoleIndexes.
        playManager.playVideoIndex(videoRoleIndexes.indexOf(index)) {
            Logger.d("RoleSelectionListView", "setPlayableVideoIndex: $index")
            states.currentIndex = index
        }
    }

    private fun onImageLoadedResult(success: Boolean) {
        Logger.d(
            "RoleSelectionListView",
            "onImageLoadedResult: $success, $this"
        )
        // Only the first load result counts; later results neither replace the video view nor
        // notify the emitter again.
        if (imageLoaded.not()) {
            Logger.d(
                "RoleSelectionListView",
                "onImageLoadedResult: $success"
            )
            videoViewState = playManager.getVideoView()
            eventEmitter.onRoleImagesLoadResult(success)
            imageLoaded = true
        }
    }

    private fun setContent(content: @Composable () -> Unit ) {
        createCompositionOnAttach = true
        contentState = content
        // When the view is not yet attached, the composition is created on attach instead, through
        // shouldCreateCompositionOnAttachedToWindow.
        if (isAttachedToWindow) createComposition()
    }


    @Composable
    override fun Content() {
        contentState?.invoke()
    }

    override fun getAccessibilityClassName(): CharSequence {
        return javaClass.name
    }

    override val shouldCreateCompositionOnAttachedToWindow: Boolean
        get() = createCompositionOnAttach

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Frees the player whenever the view leaves the window.
        playManager.destroy()
    }

    internal fun setUpRoleData(roles: List<Role>) {
        Logger.d("RoleSelectionListView", "setRoleData: roles=${roles.joinToString()}")
        // Roles without a listVideo are dropped, so a video's position in this list differs from
        // its role index once any earlier role lacks a video: videoRoleIndexes maps one to the other.
        val videos = roles.mapNotNull { it.listVideo?.path }
        videoRoleIndexes = roles.indices.filter { roles[it].listVideo != null }

        states.roles = roles
        // A single path starting with "http" sends the whole list down the online route. Only the
        // asset route calls ensurePlaying.
        if (videos.any { it.startsWith("http") }) {
            Logger.d("RoleSelectionListView", "setUpRoleData: setup online videos")
            playManager.submitOnlineUrls(0, videos)
        } else {
            Logger.d("RoleSelectionListView", "setUpRoleData: setup assets videos")
            playManager.submitAssets(videos)
            playManager.ensurePlaying()
        }
    }
}
