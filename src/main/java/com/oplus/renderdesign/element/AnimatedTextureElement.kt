/*
 * Plays a frame sequence from a texture atlas as a textured quad: ticks on the Handler's thread
 * step through the atlas regions, and draw shows whichever region is current. configure sets the
 * index range, the direction and looping, and builds the repeating frame task. initialize acquires
 * the atlas by modelId and starts playback if configure already ran and no tick is queued;
 * otherwise configure starts it once regions exist. Each tick selects a region, moves the index
 * and reposts the task, which sends the next tick after timeUpInterval milliseconds while the
 * index stays in range. draw rebuilds the quad's vertex data only when the region has changed
 * since the previous draw.
 */
package com.oplus.renderdesign.element

import android.opengl.GLES20
import android.os.Handler
import android.os.Message
import com.oplus.renderdesign.data.model.AtlasCache
import com.oplus.renderdesign.data.model.AtlasFile
import com.oplus.renderdesign.data.model.TextureModel
import com.sdk.effectfundation.gl.objects.AtlasRect
import com.sdk.effectfundation.gl.program.ShaderProgram
import com.sdk.effectfundation.math.Vector3
import com.sdk.effectfundation.math.Vector4

class AnimatedTextureElement(id: String) : BaseElement(id) {

    companion object

    interface PlaybackListener {
        fun onInitCompleted()
        fun onPlayCompleted()
    }


    private var modelId         : String?                   = null

    private var sequence        : AtlasFile?                = null
    private var atlasRect       : AtlasRect?                = null
    private var shaderProgram   : ShaderProgram?            = null
    private var currentFrame    : AtlasFile.Region?         = null
    private var lastFrame       : AtlasFile.Region?         = null
    private var frameTask       : Runnable?                 = null
    private var listener        : PlaybackListener?         = null

    /** 实时帧 */
    private var currentIndex    : Int                        = 0
    private var looping         : Boolean                    = false
    private var startIndex      : Int                        = 0
    private var endIndex        : Int                        = 0
    private var step            : Int                        = 1
    private var sendImmediately : Boolean                    = true

    /**
     * Message 1 is the only frame tick: each one shows regions[currentIndex], reports completion
     * on reaching endIndex, then moves the index by step. Forward looping example: start 0, end 3
     * gives 0,1,2,3, then 4 is past the end and wraps to 0. Without looping the index becomes 4,
     * fails the range check in postFrameMessage, and playback stops.
     */
    private val frameHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what != 1) return

            sequence?.regions?.let { currentFrame = it.get(currentIndex) }
            if (currentIndex == endIndex) {
                listener?.onPlayCompleted()
            }

            currentIndex += step
            // After the first tick, every later tick waits the configured interval.
            setSendImmediately(sendImmediately = false)
            if (step == 1) {
                if (looping) {
                    if (currentIndex <= endIndex) {
                        // Wraps early if the index runs off the loaded regions before reaching
                        // endIndex.
                        if (currentIndex >= (sequence?.regions?.size ?: 0)) {
                            currentIndex = startIndex
                        }
                    } else {
                        currentIndex = startIndex
                    }
                }
            } else if (looping && (currentIndex < endIndex || currentIndex < 0)) {
                currentIndex = startIndex
            }
            frameTask?.let { post(it) }
        }
    }


    /**
     * loop selects looping and reverse sets step to -1. Playback starts here only if regions
     * are already loaded; otherwise initialize starts it.
     */
    fun configure(startIndex: Int = 0, endIndex: Int = 0, timeUpInterval: Int, loop: Boolean = true, reverse: Boolean = false) {
        looping = loop
        this.startIndex = startIndex
        this.endIndex = endIndex
        step = if (reverse) -1 else 1
        // Cancels the previous task and any queued tick before replacing frameTask, so an older
        // tick chain does not keep running alongside the new one.
        frameTask?.let { frameHandler.removeCallbacks(it) }
        frameHandler.removeMessages(1)
        frameTask = Runnable { postFrameMessage(timeUpInterval) }
        sequence?.regions?.let {
            restartPlayback()
        }
    }

    private fun postFrameMessage(timeUpInterval: Int) {
        // The first test covers forward ranges and the downTo test covers reverse ones, so start
        // 5, end 2 accepts 5 down to 2. An index outside the range sends nothing, which is how
        // non-looping playback ends.
        if ((startIndex <= currentIndex && currentIndex <= endIndex) || (startIndex downTo endIndex).contains(currentIndex)) {
            if (sendImmediately) {
                frameHandler.sendEmptyMessage(1)
            } else {
                frameHandler.sendEmptyMessageDelayed(1, timeUpInterval.toLong())
            }
        }
    }

    private fun restartPlayback() {
        // With no regions, lastFrameIndex is -1 and both bounds clamp to 0; with 10 regions, a
        // startIndex of 12 becomes 9.
        val lastFrameIndex = (sequence?.regions?.size ?: 0) - 1
        startIndex = startIndex.coerceAtMost(lastFrameIndex).coerceAtLeast(0)
        endIndex = endIndex.coerceAtMost(lastFrameIndex).coerceAtLeast(0)
        currentIndex = startIndex
        setSendImmediately(sendImmediately = true)
        // Needs the frameTask built by configure; both callers reach this only after frameTask has
        // been set.
        frameHandler.post(frameTask!!)
    }

    private fun buildUvRect(): Vector4 =
        currentFrame?.let { Vector4(it.u, it.v, it.u2, it.v2) } ?: Vector4(0f, 0f, 0f, 0f)

    fun setListener(listener: PlaybackListener) {
        this.listener = listener
    }

    /**
     * True makes the next tick fire without delay; the handler sets it back to false after each
     * tick.
     */
    fun setSendImmediately(sendImmediately: Boolean) {
        this.sendImmediately = sendImmediately
    }

    override val shaderType: ShaderType
        get() = ShaderType.TEXTURE

    override fun initialize(program: ShaderProgram, textureModel: TextureModel) {
        this.shaderProgram = program
        sequence = modelId?.let { AtlasCache.acquire(it, true, textureModel) }
        currentFrame = sequence?.regions?.get(0)

        // Matching lastFrame means the first draw keeps the vertex data that setViewSize built for
        // this region instead of uploading it again.
        lastFrame = currentFrame
        visible = true
        listener?.onInitCompleted()
        if (frameTask != null && !frameHandler.hasMessages(1)) {
            restartPlayback()
        }
    }

    override fun setViewSize(width: Int, height: Int) {
        super.setViewSize(width, height)
        atlasRect?.dispose()
        // The old quad is disposed and a new one is built for the current region. A nonzero depth
        // or margin replaces the region's width or height, and the region's rotated flag is passed
        // inverted.
        currentFrame?.let { frame ->
            atlasRect = AtlasRect(
                !frame.rotated,
                if (depth != 0f) depth else frame.width.toFloat(),
                if (margin != 0f) margin else frame.height.toFloat(),
                Vector3(0f, 0f, 0f),
                buildUvRect()
            ).also {
                // Attribute locations are bound only when initialize has already supplied a
                // program.
                shaderProgram?.let { program ->
                    it.bindAttribute(
                        program.getAttributeLocation("a_position"),
                        program.getAttributeLocation("a_texCoord")
                    )
                }
            }
        }
    }

    override fun draw(shaderProgram: ShaderProgram, textureModel: TextureModel) {
        super.draw(shaderProgram, textureModel)
        if (enabled) {
            // Source-alpha blending applies only when enabled, and it is switched off again after
            // drawing.
            GLES20.glEnable(GLES20.GL_BLEND)
            GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA)
        } else {
            GLES20.glDisable(GLES20.GL_BLEND)
        }
        shaderProgram.begin()
        shaderProgram.setUniformf("u_alpha", opacity)
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
        currentFrame?.let { frame ->
            if (lastFrame != frame) {
                atlasRect?.updateData(
                    !frame.rotated,
                    if (depth != 0f) depth else frame.width.toFloat(),
                    if (margin != 0f) margin else frame.height.toFloat(),
                    buildUvRect()
                )
            }
            frame.texture.bind()
        }
        atlasRect?.draw()
        lastFrame = currentFrame
        shaderProgram.end()
        if (enabled) {
            GLES20.glDisable(GLES20.GL_BLEND)
        }
    }

    override fun dispose() {
        atlasRect?.dispose()
        modelId?.let { AtlasCache.release(it, true) }
        // Removing both the task and any queued tick stops playback.
        frameTask?.let { frameHandler.removeCallbacks(it) }
        if (frameHandler.hasMessages(1)) {
            frameHandler.removeMessages(1)
        }
        visible = false
    }

    override fun onReset() {
        // Only queued ticks are removed; frameTask stays, so a later configure or initialize can
        // start playback again.
        if (frameHandler.hasMessages(1)) {
            frameHandler.removeMessages(1)
        }
    }

    fun setModelId(id: String?) {
        this.modelId = id
    }

    override fun update() {}
}
