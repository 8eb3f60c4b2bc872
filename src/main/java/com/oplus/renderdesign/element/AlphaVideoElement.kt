/*
 * Plays a video into an OES texture and draws it as an alpha-blended quad in a GL scene, with
 * playback control and listener hooks. initialize gets the texture, wraps it in a SurfaceTexture
 * and posts initPlayer to the main looper. initPlayer builds the PlayerManager, sends its
 * callbacks to the registered listeners, loads the playlist and starts playback through onEnter.
 * Each draw latches the newest frame and samples it through the SurfaceTexture's transform.
 * dispose frees everything under the shared lock and sets pinned, so a later initPlayer does
 * nothing.
 */
package com.oplus.renderdesign.element

import android.content.Context
import android.graphics.SurfaceTexture
import android.opengl.GLES30
import android.opengl.Matrix
import android.os.Handler
import android.os.Looper
import android.view.Surface
import com.quamerel.video.playback.PlayerManager
import com.oplus.renderdesign.data.model.TextureModel
import com.sdk.effectfundation.gl.objects.Rect
import com.sdk.effectfundation.gl.program.ShaderProgram
import com.sdk.effectfundation.gl.texture.Texture
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import logging.Logger
import app.media.crypto.MediaUri

/**
 * Because the class delegates CoroutineScope, every launch below runs on mainCoroutineCtx. The
 * width and height fields back the depth and margin overrides.
 */
class AlphaVideoElement(
    private val mainCoroutineCtx: CoroutineContext,
    private val context: Context,
    id: String,
    private var width: Float,
    private var height: Float
) : BaseElement(id), CoroutineScope by CoroutineScope(mainCoroutineCtx) {

    companion object

    /**
     * Becomes true only at the end of initPlayer and false again in releasePlayer. It gates frame
     * callbacks, play, volume and looping changes.
     */
    private var playerReady: Boolean = false
    private var looping: Boolean = false
    private var volume = 0f
    /**
     * Reset to identity on every draw, then overwritten by the SurfaceTexture transform. It stays
     * identity when no SurfaceTexture exists.
     */
    private val uvMatrix = FloatArray(16)
    private var textureModel: TextureModel? = null
    private var rect: Rect? = null
    private var alpha = 1f
    private var shaderProgram: ShaderProgram? = null
    /**
     * Set by the player's size callback. While either value is 0, draw does not build the quad
     * from the video size.
     */
    private var videoWidth = 0
    private var videoHeight = 0
    private var surfaceTexture: SurfaceTexture? = null
    private var playerManager: PlayerManager? = null
    private var texture: Texture? = null
    private var surface: Surface? = null
    private var currentIndex = 0
    /**
     * Playlist last reported by the player when playback starts. initPlayer uses it ahead of
     * pendingItems when it is non-empty.
     */
    private var items: List<MediaUri> = mutableListOf()
    private var sizeChangedCallback: ((Int, Int) -> Unit)? = null
    /**
     * Filled by setPlaylist and handed over and cleared in initPlayer. A call after the player
     * exists only fills this list.
     */
    private var pendingItems = ArrayList<MediaUri>()

    private val handler = Handler(Looper.getMainLooper())

    interface OnVideoSizeChangedListener {
    }

    interface OnPlaylistUpdateListener {
        fun onPlaylistUpdated(items: List<String>)
    }

    private var onPreparedListener: OnPreparedListener? = null
    private var onFrameAvailableListener: OnFrameAvailableListener? = null
    private var onCompletionListener: OnCompletionListener? = null
    private var onSeekCompleteListener: OnSeekCompleteListener? = null
    private var onVideoSizeChangedListener: OnVideoSizeChangedListener? = null
    private var onVideoRepeatListener: OnVideoRepeatListener? = null
    private var onPlaylistUpdateListener: OnPlaylistUpdateListener? = null

    interface OnPreparedListener {
        fun onPrepared(index: Int)
    }

    interface OnFrameAvailableListener {
        fun onFrameAvailable(index: Int, duration: Long, position: Long)
    }

    interface OnCompletionListener {
        fun onCompletion(index: Int)
    }

    interface OnVideoRepeatListener {
        fun onVideoRepeat(index: Int)
    }

    interface OnSeekCompleteListener {
    }

    /**
     * Reads and writes the width field.
     */
    override var depth: Float
        set(value) { width = value }
        get() {
        return width
    }

    override fun draw(shaderProgram: ShaderProgram, textureModel: TextureModel) {
        super.draw(shaderProgram, textureModel)
        // Builds the quad once, the first time the video size is known and no quad exists yet. For
        // a 1920x1080 video, Rect gets 960 and 1080.
        if (rect == null && videoWidth != 0 && videoHeight != 0) {
            val videoRect = Rect(false, videoWidth * 0.5f, videoHeight.toFloat())
            this.shaderProgram?.run {
                videoRect.bindAttribute(
                    getAttributeLocation("a_position"),
                    getAttributeLocation("a_texCoord")
                )
            }
            rect = videoRect
        }
        // When enabled, the quad is blended by its source alpha with depth testing off. The block
        // after rect.draw restores that state.
        if (enabled) {
            GLES30.glDisable(GLES30.GL_DEPTH_TEST)
            GLES30.glEnable(GLES30.GL_BLEND)
            GLES30.glBlendFunc(GLES30.GL_SRC_ALPHA, GLES30.GL_ONE_MINUS_SRC_ALPHA)
        } else {
            GLES30.glDisable(GLES30.GL_BLEND)
        }

        Matrix.setIdentityM(uvMatrix, 0)
        // updateTexImage must come before getTransformMatrix, because the matrix belongs to the
        // frame that was just latched. Both run on the thread that owns the GL context.
        surfaceTexture?.updateTexImage()
        surfaceTexture?.getTransformMatrix(uvMatrix)
        shaderProgram.begin()
        shaderProgram.setUniformMatrix("uv_matrix", uvMatrix)
        GLES30.glActiveTexture(GLES30.GL_TEXTURE0)
        // Throws if draw runs before initialize has acquired the texture.
        texture!!.bind()
        shaderProgram.setUniformf("u_alpha", opacity)
        rect?.draw()
        shaderProgram.end()

        // Depth testing is turned back on only in the enabled case, since the disabled branch
        // never turned it off.
        if (enabled) {
            GLES30.glDisable(GLES30.GL_BLEND)
            GLES30.glEnable(GLES30.GL_DEPTH_TEST)
        }
    }

    override fun initialize(program: ShaderProgram, textureModel: TextureModel) {
        synchronized(lock) {
            shaderProgram = program
            this.textureModel = textureModel
            texture = textureModel.acquireOesTexture(id)
            surfaceTexture = SurfaceTexture(texture!!.handle)
            // The player is built later on the main looper, after this lock is released. Until
            // then playerManager is null, and the setters only store values.
            handler.post {
                initPlayer()
            }
            // Replaces any quad with one sized by depth and margin when both are non-zero.
            // Otherwise draw builds it later from the video size.
            if (depth != 0f && margin != 0f) {
                rect?.dispose()
                val rectangle = Rect(false, super.depth, super.margin)
                rectangle.bindAttribute(
                    program.getAttributeLocation("a_position"),
                    program.getAttributeLocation("a_texCoord")
                )
                rect = rectangle
            }
        }
    }

    /**
     * Rebuilds the quad only if one already exists, sizing it from depth and margin and binding it
     * to the stored program.
     */
    override fun setViewSize(w: Int, h: Int) {
        super.setViewSize(depth.toInt(), margin.toInt())
        rect?.let {
            it.dispose()
            val rectangle = Rect(false, depth, margin)
            shaderProgram?.run {
                rectangle.bindAttribute(
                    getAttributeLocation("a_position"),
                    getAttributeLocation("a_texCoord")
                )
            }
            rect = rectangle
        }
    }

    /**
     * Returns 0 when no player exists.
     */
    fun getCurrentPosition(): Long {
        return playerManager?.position() ?: 0L
    }

    /**
     * Only pauses. The player and the readiness flag stay as they are.
     */
    override fun onReset() {
        playerManager?.pause()
    }

    override val shaderType: ShaderType
        get() {
        return ShaderType.ALPHAVIDEO
    }

    private fun initPlayer() {
        synchronized(lock) {
            // Once dispose has set pinned, this method does nothing.
            if (!pinned) {
                // Frames arriving before the player is ready are not forwarded.
                surfaceTexture!!.setOnFrameAvailableListener {
                    if (playerReady) {
                        onFrameAvailableListener?.onFrameAvailable(
                            currentIndex,
                            playerManager?.getDuration() ?: 0L,
                            playerManager?.position() ?: 0L
                        )
                    }
                }

                val playerManager = PlayerManager(context, null, mainCoroutineCtx).apply {
                    // The player decodes into this Surface over the SurfaceTexture. The Surface is
                    // kept so dispose can release it.
                    surface = Surface(this@AlphaVideoElement.surfaceTexture!!).also { this@AlphaVideoElement.surface = it }
                    setLooping(this@AlphaVideoElement.looping)
                    // Mutes only when the stored volume is exactly 0.
                    setMuted(this@AlphaVideoElement.volume == 0f)
                    setOnPlaylistIndex { idx ->
                        this@AlphaVideoElement.onPreparedListener?.onPrepared(idx)
                    }

                    setOnFirstFrame {
                        this@AlphaVideoElement.visible = true
                    }

                    // While looping, the repeat listener gets the stored currentIndex. Otherwise
                    // the completion listener gets the index the player reports.
                    setOnVideoFinished { index ->
                        if (this@AlphaVideoElement.looping) {
                            this@AlphaVideoElement.onVideoRepeatListener?.onVideoRepeat(this@AlphaVideoElement.currentIndex)
                        } else {
                            this@AlphaVideoElement.onCompletionListener?.onCompletion(index)
                        }
                    }

                    // Keeps currentIndex in step with the player whenever the playing item
                    // changes.
                    setOnMediaChanged {
                        val previousIndex = this@AlphaVideoElement.currentIndex
                        this@AlphaVideoElement.currentIndex = getCurrentIndex()
                        Logger.d(
                            getTag(),
                            "initPlayer: onPlayItemChanged previous=$previousIndex, current=${this@AlphaVideoElement.currentIndex}"
                        )
                    }

                    setOnPlayStart {
                        this@AlphaVideoElement.currentIndex = currentIndex
                        // Drops null entries before storing. The path!! below throws if any
                        // remaining uri has a null path.
                        this@AlphaVideoElement.items = getMediaUris()?.filterNotNull() ?: listOf()
                        val paths = this@AlphaVideoElement.items.map { it.path!! }
                        this@AlphaVideoElement.onPlaylistUpdateListener?.onPlaylistUpdated(paths)
                    }

                    // Passes the callback as it is at this moment. Assigning the field later does
                    // not reach this player.
                    setOnVideoSizeChanged(this@AlphaVideoElement.sizeChangedCallback)

                    // These sizes drive the lazy quad construction in draw.
                    setOnSizeChanged { width, height ->
                        this@AlphaVideoElement.videoWidth = width
                        this@AlphaVideoElement.videoHeight = height
                    }
                    // Prefer the playlist already known to the player over the pending one.
                    if (this@AlphaVideoElement.items.isNotEmpty()) {
                        setMediaUris(this@AlphaVideoElement.items)
                    } else {
                        setMediaUris(this@AlphaVideoElement.pendingItems)
                    }
                    this@AlphaVideoElement.pendingItems.clear()
                }

                this.playerManager = playerManager
                // Marked ready only after every callback and the playlist are in place. onEnter
                // then starts playback.
                playerReady = true
                onEnter()
            }
        }
    }

    /**
     * Stops only a ready player, so repeated calls do nothing.
     */
    private fun releasePlayer() {
        if (isPlayerReady) {
            playerManager?.stop("dispose")
            playerReady = false
        }
    }

    /**
     * Reads and writes the height field.
     */
    override var margin: Float
        set(value) { height = value }
        get() {
        return height
    }

    /**
     * Does nothing until initPlayer has finished.
     */
    override fun onEnter() {
        if (playerReady) {
            playerManager?.play()
        }
    }

    /**
     * Stops without clearing playerReady, so a later onEnter calls play on the same player.
     */
    override fun onExit() {
        playerManager?.stop("")
    }

    override fun update() {
        synchronized(lock) {
            releasePlayer()
        }
    }

    /**
     * Order matters: the player stops before its Surface and SurfaceTexture are released. Then the
     * texture is returned to the model and the quad is freed.
     */
    override fun dispose() {
        synchronized(lock) {
            releasePlayer()
            surface?.run {
                // Releases the Surface only while it is still valid.
                if (isValid) release()
            }
            surface = null
            textureModel?.release(id)
            surfaceTexture?.release()
            surfaceTexture = null
            rect?.dispose()
            rect = null
            visible = false
            // Blocks any initPlayer that is still posted from starting a new player.
            pinned = true
        }
    }

    val isPlayerReady: Boolean
        get() = playerReady

    /**
     * Starts playback at index, then reads back the index the player reports. The result is -1
     * when no player exists.
     */
    fun seekTo(index: Int) {
        playerManager?.playAt(index)
        currentIndex = playerManager?.getCurrentIndex() ?: -1
    }

    /**
     * Only stages the list. It reaches a player only through initPlayer.
     */
    fun setPlaylist(list: List<MediaUri>) {
        pendingItems.clear()
        pendingItems.addAll(list)
    }

    fun setFadeVolume(volume: Float) {

    }

    /**
     * Runs asynchronously on mainCoroutineCtx. The stored volume is read only when a player is
     * created, and only as a mute flag.
     */
    fun setVolume(volume: Float) {
        launch {
            if (playerReady) {
                playerManager?.setVolume(volume)
            }
            this@AlphaVideoElement.volume = volume
        }
    }

    fun setOnPreparedListener(listener: OnPreparedListener?) {
        onPreparedListener = listener
    }

    fun setOnCompletionListener(listener: OnCompletionListener?) {
        onCompletionListener = listener
    }

    fun setOnFrameAvailableListener(listener: OnFrameAvailableListener?) {
        onFrameAvailableListener = listener
    }

    fun setOnSeekCompleteListener(listener: OnSeekCompleteListener?) {
        onSeekCompleteListener = listener
    }

    fun setOnVideoRepeatListener(listener: OnVideoRepeatListener?) {
        onVideoRepeatListener = listener
    }

    fun setOnVideoSizeChangedListener(listener: OnVideoSizeChangedListener?) {
        onVideoSizeChangedListener = listener
    }

    fun setOnPlaylistUpdateListener(listener: OnPlaylistUpdateListener?) {
        onPlaylistUpdateListener = listener
    }

    /**
     * Applied asynchronously. Does nothing when no player exists.
     */
    fun moveDataSource(from: Int, to: Int) {
        launch {
            playerManager?.moveMedia(from, to)
        }
    }

    /**
     * Applied asynchronously. Does nothing when no player exists.
     */
    fun removeDataSource(pos: Int) {
        launch {
            playerManager?.removeMediaAt(pos)
        }
    }

    /**
     * Updates a ready player and stores the flag. The stored flag configures the next player and
     * chooses between the repeat and completion callbacks.
     */
    fun setLooping(looping: Boolean) {
        launch {
            if (playerReady) {
                playerManager?.setLooping(looping)
            }
            this@AlphaVideoElement.looping = looping
        }
    }
}
