/*
 * Renders a Spine skeleton into an offscreen frame buffer and composites the result onto the scene
 * with an opacity. setSkeletonPath creates the SpineModel. initialize compiles a GLES3
 * post-process program and loads the skeleton. setViewSize rebuilds the mesh batcher, the
 * full-view quad and the frame buffer for the new size. Each draw advances the skeleton by elapsed
 * wall-clock time, renders it with the element's shader, then samples the buffer's color texture
 * through the post-process program. Animation requests made before loading are held and applied in
 * initSkeleton.
 */
package com.oplus.renderdesign.element

import android.opengl.GLES20
import android.opengl.GLES30
import com.oplus.renderdesign.data.model.SkeletonCache
import com.oplus.renderdesign.data.model.SpineModel
import com.oplus.renderdesign.data.model.TextureModel
import com.oplus.renderdesign.data.spine.AnimationState
import com.oplus.renderdesign.data.spine.SpineMeshBatcher
import com.sdk.effectfundation.gl.framebuffer.FrameBuffer
import com.sdk.effectfundation.gl.objects.Rect
import com.sdk.effectfundation.gl.program.ShaderProgram
import com.sdk.effectfundation.gl.utils.ShaderHelper
import logging.Logger

class SpineElement(id: String) : BaseElement(id) {
    private var skeletonPath = ""
    private var atlasPath = ""
    private var shaderProgram: ShaderProgram? = null
    private var postProcessProgram: ShaderProgram? = null // 后处理着色器
    private var quad: Rect? = null // 后处理用的矩形
    private var renderer: SpineMeshBatcher? = null
    private var skeletonModel: SpineModel? = null
    private var frameBuffer: FrameBuffer? = null
    /**
     * initSkeleton sets this at its end. Until then, playAnimation queues its request instead of
     * playing it.
     */
    private var initialized = false
    private var premultiplied = false
    /**
     * While this is true, computeDeltaSeconds returns 0 and the pose stays frozen. Starting an
     * animation or calling resume clears it, and onReset sets it again.
     */
    private var firstFrame = true
    /**
     * -1 means no frame has been timed yet.
     */
    private var lastFrameTime: Long = -1

    private var initListener: OnInitCompletedListener? = null

    // 存储等待初始化的动画参数
    private val pendingAnimations = ArrayList<AnimationRequest>()

    override fun initialize(shaderProgram: ShaderProgram, textureModel: TextureModel) {
        this.shaderProgram = shaderProgram

        postProcessProgram = ShaderProgram(ShaderHelper.createProgram(vertexSource, fragmentSource))

        // Binds the shader's Matrices block to binding point 0, so projection and view come from
        // the uniform buffer bound at that point.
        val loc = GLES30.glGetUniformBlockIndex(postProcessProgram!!.program, "Matrices")
        GLES30.glUniformBlockBinding(postProcessProgram!!.program, loc, 0)

        initSkeleton(textureModel)
        visible = true
    }

    override fun draw(shaderProgram: ShaderProgram, textureModel: TextureModel) {
        super.draw(shaderProgram, textureModel)

        // 混合状态设置
        if (enabled) {
            GLES20.glDisable(GLES20.GL_DEPTH_TEST)
            GLES20.glEnable(GLES20.GL_BLEND)
            if (premultiplied) {
                GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA)
            } else {
                GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA)
            }
        } else {
            GLES20.glDisable(GLES20.GL_BLEND)
        }

        frameBuffer?.begin()
        // Color and depth are cleared every frame so the previous pose does not remain in the
        // buffer.
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT or GLES20.GL_DEPTH_BUFFER_BIT)

        shaderProgram.begin()
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0)

        // The first draw only records a timestamp and renders nothing. The next delta therefore
        // measures one frame, not time since the arbitrary nanoTime origin.
        if (lastFrameTime != -1L) {
            val skeleton = skeletonModel?.update(computeDeltaSeconds())
            skeleton?.let { skel ->
                renderer?.render(skel)
            }
        } else {
            computeDeltaSeconds()
        }

        shaderProgram.end()
        frameBuffer?.end(0, 0, viewWidth.toInt(), viewHeight.toInt())

        postProcessProgram?.let { program ->
            GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA)
            program.begin()
            // Opacity is applied only here, by scaling the sampled alpha. This fades the skeleton
            // as one image, so overlapping parts do not show through each other.
            program.setUniformf("u_alpha", opacity)
            frameBuffer?.colorBufferTexture?.bind()
            quad?.draw()
            program.end()
        }

        if (enabled) {
            GLES20.glDisable(GLES20.GL_BLEND)
            GLES20.glEnable(GLES20.GL_DEPTH_TEST)
        }
    }

    override fun setViewSize(width: Int, height: Int) {
        super.setViewSize(width, height)

        // Objects built for the old size are disposed before their replacements are created.
        renderer?.dispose()
        quad?.dispose()

        val newRenderer = SpineMeshBatcher()
        shaderProgram?.let { program ->
            newRenderer.bindAttributes(
                program.getAttributeLocation("a_position"),
                program.getAttributeLocation("a_texCoord"),
                program.getAttributeLocation("a_color")
            )
        }

        renderer = newRenderer

        val newQuad = Rect(false, width.toFloat(), height.toFloat())
        postProcessProgram?.let { program ->
            newQuad.bindAttribute(
                program.getAttributeLocation("a_position"),
                program.getAttributeLocation("a_texCoord")
            )
        }
        quad = newQuad

        // 从缓存获取 FrameBuffer
        frameBuffer = SkeletonCache.getFrameBuffer(
            skeletonPath,
            width.toInt(),
            height.toInt()
        )
    }

    override fun onReset() {
        firstFrame = true
    }

    override val shaderType: ShaderType
        get() = ShaderType.SPINE

    override fun dispose() {
        skeletonModel?.dispose()
        quad?.dispose()
        postProcessProgram?.dispose()
        renderer?.dispose()
        visible = false
    }

    private fun computeDeltaSeconds(): Float {
        val nanoTime = System.nanoTime()
        // For example, stamps at 1.000 s and 1.016 s give 0.016. While frozen the result is 0 but
        // the stamp still advances, so unfreezing does not cause a jump.
        val deltaSeconds = if (!firstFrame) (nanoTime - lastFrameTime) / 1e9f else 0f
        lastFrameTime = nanoTime
        return deltaSeconds
    }

    private fun initSkeleton(textureModel: TextureModel) {
        // If setSkeletonPath was never called, these calls are skipped and the element initializes
        // with nothing to draw.
        skeletonModel?.load(textureModel)
        // depth and margin serve as the skeleton's target width and height.
        skeletonModel?.resize(depth, margin)

        // 处理等待初始化的动画参数
        pendingAnimations.forEach { request ->
            if (hasAnimation(request.animate)) {
                // The queued request is applied now that the model is loaded, and time starts
                // advancing.
                skeletonModel?.applyParams(request)
                firstFrame = false
            } else {
                Logger.e("SpineElement", "Animation not found: ${request.animate}")
            }
        }

        // The queue is not cleared here. After this point, playAnimation goes straight to the
        // model.
        initialized = true
        initListener?.onInitCompleted()
    }

    fun setSkeletonPath(path: String) {
        this.skeletonPath = path
        // atlasPath is captured at this moment, so setAtlasPath must be called before this method.
        this.skeletonModel = SpineModel(skeletonPath, atlasPath)
        skeletonModel?.acquireData(skeletonPath)
    }

    fun setAtlasPath(atlasPath: String) {
        this.atlasPath = atlasPath
    }

    fun resume() {
        firstFrame = false
    }

    fun hasAnimation(animate: String): Boolean {
        return skeletonModel?.hasAnimation(animate) ?: false
    }

    fun playAnimation(animate: String, loop: Boolean = true) {
        if (initialized) {
            if (hasAnimation(animate)) {
                skeletonModel?.playAnimation(animate, loop)
                firstFrame = false
            } else {
                Logger.e("SpineElement", "Animation not found: $animate")
            }
        } else {
            // 存储参数以便初始化后应用
            val request = AnimationRequest(
                track = 0,
                animate = animate,
                isLoop = loop
            )
            // Only the latest request is kept, and earlier ones are discarded.
            pendingAnimations.clear()
            pendingAnimations.add(request)
        }
    }

    fun setPremultiplied(premultiplied: Boolean) {
        this.premultiplied = premultiplied
    }

    fun setOnInitCompletedListener(listener: OnInitCompletedListener) {
        initListener = listener
    }

    fun setAnimationListener(listener: com.esotericsoftware.spine.AnimationState.AnimationStateListener) {
        // The listener is attached only if setSkeletonPath has already created the model.
        skeletonModel?.addListener(listener)
    }

    override fun update() {
        // 动画更新在渲染时进行
    }

    interface OnInitCompletedListener {
        fun onInitCompleted()
    }
    inner class AnimationRequest(
        val track: Int,
        val animate: String,
        val isLoop: Boolean
    )
    /**
     * The vertex shader moves positions by u_project and u_view from the Matrices block and passes
     * texture coordinates through. The fragment shader samples the offscreen texture and
     * multiplies only its alpha by u_alpha.
     */
    companion object {
        // 顶点着色器 (GLES3)
        private const val vertexSource = "#version 300 es\n" +
                "in vec3 a_position;\n" +
                "in vec2 a_texCoord;\n" +
                "out vec2 v_texture_coord;\n" +

                "layout (std140) uniform Matrices {\n" +
                "mat4 u_project;\n" +
                "mat4 u_view;\n" +
                "};\n" +

                "void main() {\n" +
                "gl_Position = vec4(a_position, 1.0);\n" +
                "gl_Position = u_project * u_view * gl_Position;\n" +
                "v_texture_coord = a_texCoord;\n" +
                "}\n"

        // 片段着色器 (GLES3)
        private const val fragmentSource = "#version 300 es\n" +
                "precision mediump float;\n" +
                "uniform sampler2D u_texture_2D;\n" +
                "in vec2 v_texture_coord;\n" +
                "uniform float u_alpha;\n" +

                "out vec4 fragColor;\n" +

                "void main() {\n" +
                "fragColor = texture(u_texture_2D, v_texture_coord);\n" +
                "fragColor.a *= u_alpha;\n" +
                "}\n"
    }

}
