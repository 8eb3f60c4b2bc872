/*
 * Draws decoded video into a GLSurfaceView. onSurfaceCreated builds the shader program and an
 * external OES texture, wraps that texture in a SurfaceTexture and hands a Surface over it to the
 * controller. The playback thread calls setVideoSize before decoding and stopRendering when it
 * exits. The frame-available listener only raises a flag, which onDrawFrame consumes on the GL
 * thread to latch the newest image. Each draw then scales a full-view quad through computeScale,
 * using scaleType and the two aspect ratios.
 */
package com.quamerel.video.playback

import android.graphics.SurfaceTexture
import android.opengl.GLES11Ext
import android.opengl.GLES20
import android.opengl.GLSurfaceView
import android.opengl.Matrix
import android.view.Surface
import app.video.VideoViewController
import logging.Diagnostics
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.opengles.GL10

/**
 * VideoView 的 GL 渲染器：建一个 OES 纹理和它的 SurfaceTexture，把 Surface 交给播放器解码输出，
 * 每帧把最新画面按 scaleType 画满视图（0 完整显示，1 居中裁剪，-1 拉伸铺满）。
 */
class VideoRenderer(private val controller: VideoViewController) : GLSurfaceView.Renderer {

    /**
     * Read on every draw, so a change applies at the next frame; any positive value other than 1
     * behaves like 0.
     */
    @Volatile
    var scaleType: Int = 0

    /**
     * Zero until setVideoSize runs; while either side is zero, onDrawFrame only clears the view.
     */
    @Volatile
    private var videoWidth = 0

    @Volatile
    private var videoHeight = 0
    /**
     * Set in onSurfaceChanged and read in onDrawFrame, both GL-thread callbacks.
     */
    private var viewWidth = 0
    private var viewHeight = 0

    /**
     * Set by the SurfaceTexture listener, which may fire off the GL thread, and cleared when
     * onDrawFrame latches a frame.
     */
    @Volatile
    private var frameAvailable = false

    /**
     * Gates updateTexImage: frames that arrive before setVideoSize or after stopRendering are not
     * latched.
     */
    @Volatile
    private var rendering = false

    private var surfaceTexture: SurfaceTexture? = null
    private var program = 0
    private var textureId = 0
    /**
     * Texture transform read from the SurfaceTexture; identity until the first frame is latched.
     */
    private val texMatrix = FloatArray(16)
    private val mvpMatrix = FloatArray(16)

    /**
     * Interleaved x, y, u, v floats, 4 bytes each, in a direct native-order buffer as
     * glVertexAttribPointer requires.
     */
    private val vertices: FloatBuffer = ByteBuffer.allocateDirect(QUAD.size * 4)
        .order(ByteOrder.nativeOrder()).asFloatBuffer().apply { put(QUAD); position(0) }

    /**
     * 解码器建好前由播放线程告知视频尺寸
     */
    fun setVideoSize(width: Int, height: Int) {
        videoWidth = width
        videoHeight = height
        rendering = true
    }

    /**
     * 播放线程退出后不再更新画面
     */
    fun stopRendering() {
        rendering = false
        // With rendering false, onDrawFrame keeps drawing the last latched image without updating
        // it.
        frameAvailable = false
    }

    override fun onSurfaceCreated(gl: GL10?, config: EGLConfig?) {
        program = buildProgram()
        val tex = IntArray(1)
        GLES20.glGenTextures(1, tex, 0)
        textureId = tex[0]
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId)
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR)
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR)
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE)
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE)
        // GLSurfaceView calls this again after a context loss, so the old SurfaceTexture is
        // released before a new one is bound to the new texture.
        surfaceTexture?.release()
        val st = SurfaceTexture(textureId)
        // updateTexImage must run on the GL thread, so the listener only records that a frame is
        // waiting.
        st.setOnFrameAvailableListener { frameAvailable = true }
        surfaceTexture = st
        Matrix.setIdentityM(texMatrix, 0)
        Diagnostics.logger.i("VP:VideoRenderer", "onSurfaceCreated: texture=$textureId")
        controller.setSurface(Surface(st))
    }

    override fun onSurfaceChanged(gl: GL10?, width: Int, height: Int) {
        viewWidth = width
        viewHeight = height
        GLES20.glViewport(0, 0, width, height)
    }

    override fun onDrawFrame(gl: GL10?) {
        GLES20.glClearColor(0f, 0f, 0f, 0f)
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
        val st = surfaceTexture ?: return
        // Latches at most one image per draw and re-reads the transform, which can change with
        // each frame.
        if (frameAvailable && rendering) {
            frameAvailable = false
            st.updateTexImage()
            st.getTransformMatrix(texMatrix)
        }
        // Also keeps computeScale from dividing by zero.
        if (videoWidth == 0 || videoHeight == 0 || viewWidth == 0 || viewHeight == 0) return
        computeScale()
        GLES20.glUseProgram(program)
        val aPos = GLES20.glGetAttribLocation(program, "aPosition")
        val aTex = GLES20.glGetAttribLocation(program, "aTexCoord")
        // A stride of 16 bytes is one vertex; offset 0 feeds the x,y pair and offset 2 the u,v
        // pair.
        vertices.position(0)
        GLES20.glVertexAttribPointer(aPos, 2, GLES20.GL_FLOAT, false, 16, vertices)
        GLES20.glEnableVertexAttribArray(aPos)
        vertices.position(2)
        GLES20.glVertexAttribPointer(aTex, 2, GLES20.GL_FLOAT, false, 16, vertices)
        GLES20.glEnableVertexAttribArray(aTex)
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uMvp"), 1, false, mvpMatrix, 0)
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uTexMatrix"), 1, false, texMatrix, 0)
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId)
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
        GLES20.glDisableVertexAttribArray(aPos)
        GLES20.glDisableVertexAttribArray(aTex)
    }

    /**
     * 按视频和视图的宽高比缩放四边形：完整显示取较小比例，居中裁剪取较大比例。
     */
    private fun computeScale() {
        Matrix.setIdentityM(mvpMatrix, 0)
        // A negative scaleType keeps the identity, stretching the video over the whole view.
        if (scaleType < 0) return
        val videoRatio = videoWidth.toFloat() / videoHeight
        val viewRatio = viewWidth.toFloat() / viewHeight
        var sx = 1f
        var sy = 1f
        val crop = scaleType == 1
        // Example: 1920x1080 video (1.78) in a 1080x1920 view (0.5625): fit sets sy = 0.5625/1.78
        // ≈ 0.32, a letterboxed strip; crop sets sx ≈ 3.16, overflowing both sides.
        if (videoRatio > viewRatio) {
            if (crop) sx = videoRatio / viewRatio else sy = viewRatio / videoRatio
        } else {
            // The video is as wide as or narrower than the view: fit shrinks x, and crop grows y
            // by the inverse ratio.
            if (crop) sy = viewRatio / videoRatio else sx = videoRatio / viewRatio
        }
        Matrix.scaleM(mvpMatrix, 0, sx, sy, 1f)
    }

    private fun buildProgram(): Int {
        val vs = compile(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER)
        val fs = compile(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER)
        val p = GLES20.glCreateProgram()
        GLES20.glAttachShader(p, vs)
        GLES20.glAttachShader(p, fs)
        GLES20.glLinkProgram(p)
        return p
    }

    private fun compile(type: Int, source: String): Int {
        val shader = GLES20.glCreateShader(type)
        GLES20.glShaderSource(shader, source)
        GLES20.glCompileShader(shader)
        return shader
    }

    companion object {
        // x, y, u, v
        private val QUAD = floatArrayOf(
            -1f, -1f, 0f, 0f,
            1f, -1f, 1f, 0f,
            -1f, 1f, 0f, 1f,
            1f, 1f, 1f, 1f
        )

        /**
         * Positions pass through uMvp for the aspect scaling; texture coordinates pass through the
         * SurfaceTexture transform.
         */
        private const val VERTEX_SHADER = """
            uniform mat4 uMvp;
            uniform mat4 uTexMatrix;
            attribute vec4 aPosition;
            attribute vec4 aTexCoord;
            varying vec2 vTexCoord;
            void main() {
                gl_Position = uMvp * aPosition;
                vTexCoord = (uTexMatrix * aTexCoord).xy;
            }
        """

        /**
         * An OES texture filled by a SurfaceTexture can only be sampled through
         * samplerExternalOES.
         */
        private const val FRAGMENT_SHADER = """
            #extension GL_OES_EGL_image_external : require
            precision mediump float;
            uniform samplerExternalOES sTexture;
            varying vec2 vTexCoord;
            void main() {
                gl_FragColor = texture2D(sTexture, vTexCoord);
            }
        """
    }
}
