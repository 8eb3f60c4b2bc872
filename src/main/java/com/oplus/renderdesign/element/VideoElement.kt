/*
 * Renders a playlist of media URIs as a textured quad in a GL scene. initialize acquires an OES
 * texture for the element id and wraps it in a SurfaceTexture. It then launches initPlayer on the
 * main coroutine context, which builds a PlayerManager that decodes into a Surface over that
 * SurfaceTexture. The frame callback only sets frameAvailable; draw then latches the newest frame,
 * loads its transform into uv_matrix and draws the quad with the element's opacity. Items given
 * before the player exists wait in pendingPaths, later edits go straight to the player, and
 * initialize, initPlayer, update and dispose all run under lock and stop working once dispose sets
 * pinned.
 */
package com.oplus.renderdesign.element

import android.content.Context
import android.graphics.SurfaceTexture
import android.opengl.GLES30
import android.opengl.Matrix
import android.view.Surface
import app.media.crypto.MediaUri
import com.quamerel.video.playback.PlayerManager
import com.oplus.renderdesign.data.model.TextureModel
import com.sdk.effectfundation.gl.objects.Rect
import com.sdk.effectfundation.gl.program.ShaderProgram
import com.sdk.effectfundation.gl.texture.Texture
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext
import logging.Logger3

/**
 * width and height are mutable and are reached through depth and margin; they set the quad size
 * when both are non-zero.
 */
class VideoElement(
    mainCoroutineCtx: CoroutineContext,
    private val context: Context,
    override val id: String,
    private var width: Float,
    private var height: Float,
    private val isPreview: Boolean
) : BaseElement(id), CoroutineScope {
    private var playerManager: PlayerManager? = null
    /**
     * True from just before prepareAsync in initPlayer until releasePlayer runs; onReset, onEnter,
     * onExit, setLooping and setPlaybackSpeed only reach the player while it is true.
     */
    private var isInited: Boolean = false
    /**
     * Read once by initPlayer to decide muting: the default 0f starts the player muted, and a
     * non-zero value set beforehand starts it unmuted.
     */
    private var playbackRate: Float = 0f
    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext
    private var textureModel: TextureModel? = null
    /**
     * Playlist index of the item now playing, refreshed from the player on media change, on play
     * start and after a successful preLoad.
     */
    private var currentIndex = 0
    private var isLooping: Boolean = false
    private var shaderProgram: ShaderProgram? = null
    private val mainCoroutineContext: CoroutineContext = mainCoroutineCtx
    /**
     * This class is its own CoroutineScope and delegates to this scope, so launch in initialize
     * runs initPlayer on the main context.
     */
    private val scope = CoroutineScope(mainCoroutineCtx)
    private val tag = "VideoElement#$id"
    private var preparedListener: OnPreparedListener? = null
    private var frameListener: OnFrameAvailableListener? = null
    private var seekCompleteListener: OnSeekCompleteListener? = null
    private var completionListener: OnCompletionListener? = null
    private var repeatListener: OnVideoRepeatListener? = null
    private var playlistListener: OnPlaylistUpdateListener? = null
    private var surfaceTexture: SurfaceTexture? = null
    private var surface: Surface? = null
    /**
     * Filled by the player's size callback; draw builds the quad from these values only when no
     * quad exists and both are non-zero.
     */
    private var videoWidth = 0
    private var videoHeight = 0
    private var sizeChangedListener: ((Int, Int) -> Unit)? = null
    private var errorListener: ((Throwable) -> Unit)? = null
    private var readyCallback: (() -> Unit)? = null
    private var texture: Texture? = null
    private var quad: Rect? = null

    // transform matrix of the SurfaceTexture
    private val textureMatrix = FloatArray(16)

    //sources;
    private var sourcePaths = listOf<MediaUri>()
    /**
     * Holds the items from setDataSource until initPlayer hands them to the player and clears the
     * list.
     */
    private var pendingPaths = arrayListOf<MediaUri>()

    //flag frame update
    private var frameAvailable = false

    /**
     * Reports the OES shader type, which matches the external texture that initialize acquires.
     */
    override val shaderType: ShaderType
        get() = ShaderType.OES

    /**
     * depth reads and writes width, and margin reads and writes height; together they size the
     * quad in initialize and setViewSize.
     */
    override var depth: Float
        set(value) { width = value }
        get() {
        return width
    }

    override var margin: Float
        set(value) { height = value }
        get() {
        return height
    }

    /**
     * Runs under lock and returns at once if the element is already disposed. All callbacks are
     * wired before the media list is set and preparation starts.
     */
    private fun initPlayer() {
        synchronized(lock) {
            Logger3.d(tag, "initPlayer: disposed=${pinned}")
            if (pinned) {
                return@synchronized
            }
            // The !! holds because initialize creates surfaceTexture before launching this, and
            // dispose nulls it only together with setting pinned, which returns above.
            surfaceTexture!!.setOnFrameAvailableListener { surfaceTexture ->
                onSurfaceFrameAvailable(
                    surfaceTexture
                )
            }
            Logger3.d(tag, "initPlayer: create PlayerManager $isPreview")
            val playerManager: PlayerManager = PlayerManager(context, null, mainCoroutineContext)
            // The Surface is kept in a field so that dispose can release it.
            playerManager.surface = Surface(surfaceTexture).also { surface = it }
            playerManager.setLooping(this.isLooping)
            playerManager.setMuted(playbackRate == 0f)
            playerManager.setOnPlaylistIndex { index: Int ->
                Logger3.d(playerManager.getTag(), "initPlayer: onPrepared: $index")
                preparedListener?.onPrepared(index)
            }
            // The element becomes visible only when the first decoded frame arrives, and the ready
            // callback runs after that.
            playerManager.setOnFirstFrame {
                visible = true
                readyCallback?.invoke()
            }
            playerManager.setOnVideoFinished { index: Int ->
                Logger3.d(
                    playerManager.getTag(),
                    "initPlayer: onVideoPlayCompletion index = " + index + ", isLooping=" + isLooping
                )
                // Each finish event reports either a repeat (looping) or a completion, never both,
                // judged by isLooping at the time of the event.
                if (this.isLooping) {
                    if (repeatListener != null) {
                        repeatListener!!.onVideoRepeat(index)
                    }
                } else {
                    if (completionListener != null) {
                        completionListener!!.onCompletion(index)
                    }
                }
            }
            // The error and size listeners are read at this moment, so listeners set after
            // initPlayer runs do not reach the player.
            playerManager.setOnPlaybackError(errorListener)
            playerManager.setOnMediaChanged {
                val previous = currentIndex
                currentIndex = playerManager.getCurrentIndex()
                Logger3.d(
                    playerManager.getTag(),
                    "onPlayItemChanged previous=" + previous + ", current=" + currentIndex
                )
            }
            playerManager.setOnPlayStart {
                currentIndex = playerManager.getCurrentIndex()
                Logger3.d(playerManager.getTag(), "initPlayer: onPlayListUpdated $currentIndex")
                // Replaces sourcePaths with the player's non-null URIs; a null list from the
                // player becomes an empty list.
                sourcePaths = playerManager.getMediaUris()?.filterNotNull() ?: listOf()
                // Each URI's path is force-unwrapped, so a URI with a null path throws here.
                playlistListener?.onPlaylistUpdated(sourcePaths.map { it.path!! })
            }
            playerManager.setOnVideoSizeChanged(sizeChangedListener)
            playerManager.setOnSizeChanged { width, height ->
                videoWidth = width
                videoHeight = height
            }

            // A playlist the player already reported in sourcePaths is reused; otherwise the items
            // from setDataSource are used. pendingPaths is cleared in both cases.
            if (sourcePaths.isNotEmpty()) {
                Logger3.i(
                    playerManager.getTag(),
                    "initPlayer: setPlaylist srcPaths ${sourcePaths.joinToString(",")}"
                )
                playerManager.setMediaUris(sourcePaths)
            } else {
                Logger3.i(
                    playerManager.getTag(),
                    "initPlayer: setPlaylist tempPaths ${pendingPaths.joinToString(",")}"
                )
                playerManager.setMediaUris(pendingPaths)
            }
            pendingPaths.clear()
            // isInited is set before prepareAsync and before playerManager is stored, so
            // callbacks in between see playerManager still null.
            isInited = true
            playerManager.prepareAsync()
            this.playerManager = playerManager
        }
    }

    /**
     * Called for each new frame. It only marks the flag so that draw latches the frame, and once
     * initialized it reports index, duration and position, using 0 while the player is not yet
     * stored.
     */
    private fun onSurfaceFrameAvailable(surfaceTexture: SurfaceTexture) {
        frameAvailable = true
        if (isInited) {
            frameListener?.onFrameAvailable(
                currentIndex,
                playerManager?.getDuration() ?: 0L,
                playerManager?.position() ?: 0L
            )
        }
    }

    /**
     * Stops the player but keeps the reference; with isInited false, later play, pause and stop
     * calls are skipped.
     */
    private fun releasePlayer() {
        if (isInited) {
            Logger3.d(tag, "releasePlayer: $playerManager")
            playerManager?.stop("releasePlayer")
            isInited = false
        }
    }

    fun getReadyCallback(): (() -> Unit)? {
        return readyCallback
    }

    /**
     * updateTexImage is called here, so draw must run on the thread that holds the GL context
     * owning the texture.
     */
    override fun draw(shaderProgram: ShaderProgram, textureModel: TextureModel) {
        super.draw(shaderProgram, textureModel)
        // Builds the quad lazily when initialize had a zero size, e.g. a 1920x1080 video gives a
        // 1920 by 1080 quad. Until the player reports a size, quad stays null and nothing is
        // drawn.
        if (quad == null) {
            if (videoWidth != 0 && videoHeight != 0) {
                quad = Rect(false, videoWidth.toFloat(), videoHeight.toFloat())
                this.shaderProgram?.let {
                    quad!!.bindAttribute(
                        it.getAttributeLocation("a_position"),
                        it.getAttributeLocation("a_texCoord")
                    )
                }
            }
        }
        // When enabled, depth testing is turned off and source-over alpha blending is turned on,
        // and the end of draw restores both. Otherwise blending is turned off and the depth test
        // is left as it is.
        if (enabled) {
            GLES30.glDisable(GLES30.GL_DEPTH_TEST)
            GLES30.glEnable(GLES30.GL_BLEND)
            GLES30.glBlendFunc(GLES30.GL_SRC_ALPHA, GLES30.GL_ONE_MINUS_SRC_ALPHA)
        } else {
            GLES30.glDisable(GLES30.GL_BLEND)
        }
        //开始更新画面;
        if (frameAvailable) {
            // The flag is cleared before latching, so a frame signalled during updateTexImage sets
            // it again for the next draw. Without a new frame, the last texture content and matrix
            // are reused.
            frameAvailable = false
            Matrix.setIdentityM(textureMatrix, 0)
            surfaceTexture?.updateTexImage()
            surfaceTexture?.getTransformMatrix(textureMatrix)
        }
        // Drawing uses the program passed in; the stored shaderProgram is only used to bind quad
        // attributes.
        shaderProgram.begin()
        shaderProgram.setUniformMatrix("uv_matrix", textureMatrix)
        GLES30.glActiveTexture(GLES30.GL_TEXTURE0)
        // texture is set only in initialize, so a draw before initialize throws here.
        texture!!.bind()

        shaderProgram.setUniformf("u_alpha", opacity)
        quad?.draw()

        shaderProgram.end()

        if (enabled) {
            GLES30.glDisable(GLES30.GL_BLEND)
            GLES30.glEnable(GLES30.GL_DEPTH_TEST)
        }
    }

    /**
     * Skipped once disposed. Acquires an OES texture keyed by id, wraps its GL handle in a
     * SurfaceTexture, and schedules initPlayer rather than running it inline.
     */
    override fun initialize(program: ShaderProgram, textureModel: TextureModel) {
        synchronized(lock) {
            if (pinned) return
            shaderProgram = program
            this.textureModel = textureModel
            texture = textureModel.acquireOesTexture(id)
            surfaceTexture = SurfaceTexture(texture!!.handle)
            launch { initPlayer() }
            //初始化矩形
            if (depth != 0f && margin != 0f) {
                if (quad != null) {
                    quad!!.dispose()
                }
                quad = Rect(false, depth, margin)
                quad!!.bindAttribute(
                    program.getAttributeLocation("a_position"),
                    program.getAttributeLocation("a_texCoord")
                )
            }
        }
    }

    /**
     * Passes the element's own size, not the view size, to the base class. Only an existing quad
     * is rebuilt, and it stays unbound if no program is stored yet.
     */
    override fun setViewSize(viewWidth: Int, viewHeight: Int) {
        super.setViewSize(depth.toInt(), margin.toInt())
        if (quad != null) {
            quad!!.dispose()
            quad = Rect(false, depth, margin)
            if (shaderProgram == null) return
            quad!!.bindAttribute(
                shaderProgram!!.getAttributeLocation("a_position"),
                shaderProgram!!.getAttributeLocation("a_texCoord")
            )
        }
    }

    /**
     * Pauses playback; onEnter plays and onExit stops, each only while the player is initialized.
     */
    override fun onReset() {
        Logger3.d(tag, "pause: isInited=$isInited")
        if (isInited) {
            playerManager?.pause()
        }
    }

    override fun onEnter() {
        Logger3.d(tag, "start isInited=$isInited")
        if (isInited) {
            playerManager?.play()
        }
    }

    override fun onExit() {
        Logger3.d(tag, "stop: id = $id")
        if (isInited) {
            playerManager?.stop("videoElement stop")
        }
    }

    /**
     * Releases the Surface, returns the texture to textureModel, releases the SurfaceTexture and
     * the quad, and sets pinned so later initialize and initPlayer calls return early. The player
     * is not stopped here; update does that through releasePlayer.
     */
    override fun dispose() {
        synchronized(lock) {
            Logger3.d(tag, "dispose")
            if (surface != null && surface!!.isValid) {
                surface!!.release()
            }
            surface = null
            textureModel?.release(id)
            surfaceTexture?.release()
            surfaceTexture = null
            if (quad != null) {
                quad!!.dispose()
            }
            quad = null
            visible = false
            pinned = true
        }
    }

    interface OnPreparedListener {
        fun onPrepared(index: Int)
    }

    interface OnFrameAvailableListener {
        fun onFrameAvailable(index: Int, duration: Long, position: Long)
    }

    interface OnSeekCompleteListener {
    }

    interface OnCompletionListener {
        fun onCompletion(index: Int)
    }

    interface OnVideoSizeChangedListener {
    }

    interface OnVideoRepeatListener {
        fun onVideoRepeat(index: Int)
    }

    interface OnPlaylistUpdateListener {
        fun onPlaylistUpdated(paths: List<String>)
    }

    /**
     * Stops the player under lock through releasePlayer; after the first call isInited is false,
     * so repeated calls do nothing.
     */
    override fun update() {
        synchronized(lock) {
            Logger3.d(tag, "disposeInMain: ")
            releasePlayer()
        }
    }

    fun setErrorListener(listener: ((Throwable) -> Unit)?) {
        errorListener = listener
    }

    fun setSizeChangedListener(listener: ((Int, Int) -> Unit)?) {
        sizeChangedListener = listener
    }

    fun setReadyCallback(callback: (() -> Unit)?) {
        readyCallback = callback
    }

    /**
     * *@param 设置播放的URL列表
     *
     */
    fun setDataSource(items: List<MediaUri>) {
        // Replaces the pending items. They are read only by initPlayer, so calls made after the
        // player exists do not change its playlist.
        Logger3.d(tag, "setDataSource $items")
        pendingPaths.clear()
        pendingPaths.addAll(items)
    }

    fun setOnPreparedListener(listener: OnPreparedListener?) {
        // If the player exists and reports audio ready, the new listener is called at once with
        // the current index, so a listener set late still receives a prepared event.
        if (playerManager != null) {
            if (playerManager!!.isAudioReady() && listener != null) {
                listener.onPrepared(playerManager?.getCurrentIndex() ?: 0)
            }
        }
        preparedListener = listener
    }

    fun setOnFrameAvailableListener(listener: OnFrameAvailableListener?) {
        frameListener = listener
    }

    fun setOnVideoSizeChangedListener(listener: OnVideoSizeChangedListener?) {
    }

    fun setOnPlaylistUpdateListener(listener: OnPlaylistUpdateListener?) {
        playlistListener = listener
    }

    fun setOnCompletionListener(listener: OnCompletionListener?) {
        completionListener = listener
    }

    fun setOnSeekCompleteListener(listener: OnSeekCompleteListener?) {
        seekCompleteListener = listener
    }

    fun addDataSource(
        item: MediaUri,
        pos: Int
    ) {
        Logger3.i(tag, "addDataSource() called with: pos = $pos, item = $item")
        // Goes to the player only; before initPlayer stores it, the call has no effect, unlike
        // setDataSource.
        playerManager?.insertMedia(pos, item);
    }

    fun addDataSources(
        items: List<MediaUri>,
        pos: Int
    ) {
        Logger3.d(tag, "addDataSource pos=$pos, mediaUris=$items")
        playerManager?.insertMediaUris(pos, items)
    }

    fun moveDataSource(
        fromIndex: Int,
        toIndex: Int
    ) {
        Logger3.i(tag, "moveDataSource current=${playerManager?.getCurrentIndex()},media=${playerManager?.getCurrentMedia()}")
        playerManager?.moveMedia(fromIndex, toIndex)
    }

    fun removeDataSource(
        pos: Int
    ) {
        Logger3.i(tag, "removeDataSource() called with: pos = $pos")
        playerManager?.removeMediaAt(pos)
    }

    /**
     * @param 设置循环播放
     * @param setLooping
     */
    fun setLooping(setLooping: Boolean) {
        // The flag is stored even before initialization so that initPlayer applies it, and it also
        // decides between repeat and completion callbacks.
        if (isInited) {
            playerManager?.setLooping(setLooping)
        }
        this.isLooping = setLooping
    }

    /**
     * //重复播放第几个媒体;
     *
     */
    fun preLoad(pos: Int) {
        Logger3.d(tag, "preLoad: pos=$pos")
        // currentIndex changes only when playAt returns true; the -1 fallback applies only if
        // playerManager is null at that point.
        if (playerManager?.playAt(pos) == true) {
            currentIndex = playerManager?.getCurrentIndex() ?: -1
        }
    }

    fun setPlaybackSpeed(speed: Float) {
        // While initialized, the value is passed to the player's setVolume. It is also stored so
        // that initPlayer mutes when it is 0.
        if (isInited) {
            playerManager?.setVolume(speed)
        }
        this.playbackRate = speed
    }

    fun setPlaybackRate(speed: Float) {
        Logger3.w(tag, "setPlaybackRate() called with: speed = $speed NOT IMPLEMENTED")
    }

    fun setOnErrorListener(listener: ((Throwable) -> Unit)?) {
        errorListener = listener
    }

    fun setOnVideoRepeatListener(listener: OnVideoRepeatListener?) {
        repeatListener = listener
    }

    override fun toString(): String {
        return "VideoElement(id=$id,width=${depth}, height=${margin})"
    }
}
