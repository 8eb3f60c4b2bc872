/*
 * Draws the elements of an ElementModel on a GLSurfaceView's GL thread, with one shared shader
 * program for each element shader type. onSurfaceCreated builds the programs that the model's
 * counts call for, initializes every element with its program and creates a uniform buffer for the
 * camera matrices. onSurfaceChanged then fills that buffer with a projection and a view matrix
 * sized to the surface. Each onDrawFrame locks the element list, calls the listener's onStop,
 * clears the screen and draws every visible element with its type's program, then calls onReady.
 * prepareElement creates a missing program for an element added later, and dispose frees the
 * buffer and the programs.
 */
package app.callback

import android.content.Context
import android.opengl.GLES20
import android.opengl.GLES30
import android.opengl.GLSurfaceView
import android.opengl.Matrix
import android.util.Log
import logging.Logger
import app.render.shader.ShaderSourceBuilder
import com.oplus.renderdesign.data.model.ElementModel
import com.oplus.renderdesign.data.model.TextureModel
import com.oplus.renderdesign.element.BaseElement
import com.sdk.effectfundation.gl.program.ShaderProgram
import com.sdk.effectfundation.gl.utils.Disposable
import com.sdk.effectfundation.gl.utils.ShaderHelper
import java.nio.ByteBuffer
import java.nio.ByteOrder
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.opengles.GL10
import kotlin.math.tan

class InteractiveRenderer(
    context: Context,
    private val elementModel: ElementModel,
    private val callback: LifecycleListener,
) : GLSurfaceView.Renderer, Disposable {
    /**
     * Each program stays null until initGlComponents or prepareElement creates it, and is then
     * shared by every element of its shader type.
     */
    private var textureProgram: ShaderProgram? = null
    private var colorProgram: ShaderProgram? = null
    private var oesProgram: ShaderProgram? = null
    private var lottieProgram: ShaderProgram? = null
    private var spineProgram: ShaderProgram? = null
    private var alphaVideoProgram: ShaderProgram? = null
    private var viewWidth = 0
    private var viewHeight = 0
    /**
     * Set to true at the end of initGlComponents and back to false by dispose.
     */
    private var initialized = false
    /**
     * One TextureModel is handed to every element's initialize and draw call, so all elements read
     * and write the same instance.
     */
    private val elementState = TextureModel()
    /**
     * Holds -1 until createMatrixBuffer stores the generated buffer name; onSurfaceChanged relies
     * on GLSurfaceView calling onSurfaceCreated first so that this is a real buffer.
     */
    private var matrixBufferId: Int = -1

    override fun onSurfaceCreated(gl: GL10?, config: EGLConfig?) {
        initGlComponents()
    }

    override fun onSurfaceChanged(gl: GL10?, width: Int, height: Int) {
        GLES30.glViewport(0, 0, width, height)
        viewWidth = width
        viewHeight = height
        val projectMatrix = FloatArray(16)
        val viewMatrix = FloatArray(16)
        Matrix.setIdentityM(projectMatrix, 0)
        Matrix.setIdentityM(viewMatrix, 0)
        // Places the camera so a 60-degree vertical field shows exactly the surface height at z =
        // 0, which makes one unit one pixel there: with height 1000, v = 500 and distance = 500 *
        // tan(60°) ≈ 866, and the half-height seen at that distance is 866 * tan(30°) ≈ 500.
        val v = height / 2f
        val distance = v * tan(Math.toRadians(60.0)).toFloat()
        Matrix.setLookAtM(viewMatrix, 0, 0f, 0f, distance, 0f, 0f, 0f, 0f, 1f, 0f)
        // The aspect ratio reduces to width / height. The near plane sits v in front of z = 0 (≈
        // 366 in the example above) and the far plane sits 10000 behind it.
        Matrix.perspectiveM(projectMatrix, 0, 60f, width / 2f / v, distance - v, distance + 10000)
        // glBufferSubData reads from a direct, native-ordered buffer starting at its position, so
        // the position is reset to 0 after put.
        val vBuffer = ByteBuffer.allocateDirect(4 * 16).order(ByteOrder.nativeOrder()).asFloatBuffer().put(viewMatrix).apply { position(0) }
        val pBuffer = ByteBuffer.allocateDirect(4 * 16).order(ByteOrder.nativeOrder()).asFloatBuffer().put(projectMatrix).apply { position(0) }
        GLES30.glBindBuffer(GLES30.GL_UNIFORM_BUFFER, matrixBufferId)
        // The projection goes at byte offset 0 and the view at 64, one 4x4 float matrix later,
        // matching the order of u_project and u_view in the std140 Matrices block.
        GLES30.glBufferSubData(GLES30.GL_UNIFORM_BUFFER, 0, 4 * 16, pBuffer)
        GLES30.glBufferSubData(GLES30.GL_UNIFORM_BUFFER, 4 * 16, 4 * 16, vBuffer)
        GLES30.glBindBuffer(GLES30.GL_UNIFORM_BUFFER, 0)
    }

    override fun onDrawFrame(gl: GL10?) {
        // onStop runs before each frame and onReady after it.
        // Held from onStop's prepare through drawing, so an element added meanwhile waits for the
        // next frame's prepare instead of being drawn before it has its program.
        synchronized(elementModel.elements) {
        callback.onStop()
        GLES30.glClear(GLES30.GL_COLOR_BUFFER_BIT or GLES30.GL_DEPTH_BUFFER_BIT)
        // With LEQUAL, a later element at the same depth as an earlier one still passes the test,
        // so list order decides which coplanar element ends up on top.
        GLES30.glEnable(GLES30.GL_DEPTH_TEST)
        GLES30.glDepthFunc(GLES30.GL_LEQUAL)
            for (element in elementModel.elements) {
                // Null entries and elements that are not visible are skipped.
                if (element == null || !element.visible) continue
                // GROUP and any other type fall to the empty branch and draw nothing here. LOTTIE
                // elements are skipped while their program is null; the other types dereference
                // their program with !!.
                when (element.shaderType) {
                    BaseElement.ShaderType.TEXTURE -> element.draw(textureProgram!!, elementState)
                    BaseElement.ShaderType.COLOR -> element.draw(colorProgram!!, elementState)
                    BaseElement.ShaderType.OES -> element.draw(oesProgram!!, elementState)
                    BaseElement.ShaderType.LOTTIE -> lottieProgram?.let { element.draw(it, elementState) }
                    BaseElement.ShaderType.SPINE -> element.draw(spineProgram!!, elementState)
                    BaseElement.ShaderType.ALPHAVIDEO -> element.draw(alphaVideoProgram!!, elementState)
                    else -> {}
                }
            }
        }
        // Called after the lock is released, so the listener runs without holding the element
        // list.
        callback.onReady()
    }

    /**
     * Runs from onSurfaceCreated under the same lock as onDrawFrame, so the list cannot change
     * while programs and elements are set up.
     */
    private fun initGlComponents() {
        Logger.d("InteractiveRenderer", "init gl components, tid = ${Thread.currentThread().id}")
        GLES30.glClearColor(0f, 0f, 0f, 0f)
        synchronized(elementModel.elements) {
            // Programs are built only for types with a positive count, and the element loop below
            // needs that count for each listed element's type, because its !! requires the program
            // to exist.
            if (elementModel.textureCount > 0) {
                textureProgram = createTextureProgram()
            }
            if (elementModel.colorCount > 0) {
                colorProgram = createColorProgram()
            }
            if (elementModel.oesCount > 0) {
                oesProgram = createOesProgram(true, false)
            }
            if (elementModel.lottieCount > 0) {
                lottieProgram = createOesProgram(false, false)
            }
            if (elementModel.spineCount > 0) {
                spineProgram = createSpineProgram()
            }
            if (elementModel.alphaVideoCount > 0) {
                alphaVideoProgram = createOesProgram(true, true)
            }
            // Null entries are skipped, but unlike drawing, elements that are not visible are
            // initialized too.
            for (element in elementModel.elements) {
                if (element == null) continue
                when (element.shaderType) {
                    BaseElement.ShaderType.TEXTURE -> element.initialize(textureProgram!!, elementState)
                    BaseElement.ShaderType.COLOR -> element.initialize(colorProgram!!, elementState)
                    BaseElement.ShaderType.OES -> {
                        Log.d("bbb", "prepare")
                        element.initialize(oesProgram!!, elementState)
                    }
                    BaseElement.ShaderType.LOTTIE -> element.initialize(lottieProgram!!, elementState)
                    BaseElement.ShaderType.SPINE -> element.initialize(spineProgram!!, elementState)
                    BaseElement.ShaderType.ALPHAVIDEO -> {
                        Log.d("bbb", "prepare")
                        element.initialize(alphaVideoProgram!!, elementState)
                    }
                    BaseElement.ShaderType.GROUP -> {}
                }
            }
            // Created after the programs, whose Matrices blocks already point at binding 0, and
            // before initialized is set.
            createMatrixBuffer()
            initialized = true
        }
    }

    fun isInitialized(): Boolean = initialized

    /**
     * Creates a type's program on first need, so a type that was absent when the surface was
     * created can still be added later. It issues GL calls when it does so, and therefore needs
     * this renderer's GL context current on the calling thread.
     */
    fun prepareElement(element: BaseElement) {
        when (element.shaderType) {
            BaseElement.ShaderType.TEXTURE -> {
                if (textureProgram == null) { textureProgram = createTextureProgram() }
                element.initialize(textureProgram!!, elementState)
            }
            BaseElement.ShaderType.COLOR -> {
                if (colorProgram == null) { colorProgram = createColorProgram() }
                element.initialize(colorProgram!!, elementState)
            }
            BaseElement.ShaderType.OES -> {
                if (oesProgram == null) { oesProgram = createOesProgram(true, false) }
                element.initialize(oesProgram!!, elementState)
            }
            BaseElement.ShaderType.LOTTIE -> {
                if (lottieProgram == null) { lottieProgram = createOesProgram(false, false) }
                element.initialize(lottieProgram!!, elementState)
            }
            BaseElement.ShaderType.SPINE -> {
                if (spineProgram == null) { spineProgram = createSpineProgram() }
                element.initialize(spineProgram!!, elementState)
            }
            BaseElement.ShaderType.ALPHAVIDEO -> {
                if (alphaVideoProgram == null) { alphaVideoProgram = createOesProgram(true, true) }
                element.initialize(alphaVideoProgram!!, elementState)
            }
            else -> {}
        }
        // setViewSize needs the surface size, so it is skipped until onSurfaceChanged has run.
        if (viewWidth > 0 && viewHeight > 0) {
            element.setViewSize(viewWidth, viewHeight)
        }
    }

    /**
     * Deletes the matrix buffer and every program created so far. The fields keep their old
     * values; only initialized is cleared.
     */
    override fun dispose() {
        GLES20.glDeleteBuffers(1, intArrayOf(matrixBufferId), 0)
        textureProgram?.dispose()
        colorProgram?.dispose()
        oesProgram?.dispose()
        spineProgram?.dispose()
        lottieProgram?.dispose()
        alphaVideoProgram?.dispose()
        initialized = false
    }

    /**
     * Every vertex shader from ShaderSourceBuilder declares the Matrices block. This maps it to
     * binding point 0, where createMatrixBuffer attaches the buffer, so all programs read one copy
     * of the matrices.
     */
    private fun bindMatrixBlock(shaderProgram: ShaderProgram) {
        val uboIndex = GLES30.glGetUniformBlockIndex(shaderProgram.program, "Matrices")
        GLES30.glUniformBlockBinding(shaderProgram.program, uboIndex, 0)
    }

    /**
     * Textured vertex shader with a u_model matrix, and a fragment shader that samples a 2D
     * texture scaled by u_alpha.
     */
    private fun createTextureProgram(): ShaderProgram {
        val vertex = ShaderSourceBuilder.buildVertexShader(isTextured = true)
        val fragment = ShaderSourceBuilder.buildFragmentShader(BaseElement.ShaderType.TEXTURE, true)
        return ShaderProgram(ShaderHelper.createProgram(vertex, fragment)).also { bindMatrixBlock(it) }
    }

    /**
     * Untextured vertex shader that blends four corner colors, paired with a fragment shader that
     * applies u_alpha.
     */
    private fun createColorProgram(): ShaderProgram {
        val vertex = ShaderSourceBuilder.buildVertexShader(isTextured = false)
        val fragment = ShaderSourceBuilder.buildFragmentShader(BaseElement.ShaderType.COLOR, true)
        return ShaderProgram(ShaderHelper.createProgram(vertex, fragment)).also { bindMatrixBlock(it) }
    }

    /**
     * Used for OES (uv matrix, no alpha coordinate), LOTTIE (neither) and ALPHAVIDEO (both). All
     * three get an external-texture fragment shader; ALPHAVIDEO takes color and alpha from two
     * halves of the frame.
     */
    private fun createOesProgram(useUvMatrix: Boolean, hasAlphaCoord: Boolean): ShaderProgram {
        val vertex = ShaderSourceBuilder.buildVertexShader(
            isTextured = true,
            hasUvMatrix = useUvMatrix,
            hasAlphaCoord = hasAlphaCoord,
        )
        val fragment = ShaderSourceBuilder.buildFragmentShader(BaseElement.ShaderType.OES, true, hasAlphaCoord)
        return ShaderProgram(ShaderHelper.createProgram(vertex, fragment)).also { bindMatrixBlock(it) }
    }

    /**
     * Uses per-vertex colors and a model matrix; its fragment shader has no u_alpha uniform.
     */
    private fun createSpineProgram(): ShaderProgram {
        val vertex = ShaderSourceBuilder.buildVertexShader(
            isTextured = true,
            hasModel = true,
            hasVertexColor = true,
        )
        val fragment = ShaderSourceBuilder.buildFragmentShader(BaseElement.ShaderType.SPINE, false)
        return ShaderProgram(ShaderHelper.createProgram(vertex, fragment)).also { bindMatrixBlock(it) }
    }

    // Uniform buffer holding the projection and view matrices, bound to block index 0.
    private fun createMatrixBuffer() {
        val matrixBuffer = IntArray(1)
        GLES30.glGenBuffers(1, matrixBuffer, 0)
        matrixBufferId = matrixBuffer[0]
        Logger.d("InteractiveRenderer", "matrix: $matrixBufferId")
        GLES30.glBindBuffer(GLES30.GL_UNIFORM_BUFFER, matrixBufferId)
        // Reserves 128 bytes, room for two 4x4 float matrices, without data; onSurfaceChanged
        // fills them.
        GLES30.glBufferData(GLES30.GL_UNIFORM_BUFFER, 4 * 16 * 2, null, GLES30.GL_STATIC_DRAW)
        GLES30.glBindBuffer(GLES30.GL_UNIFORM_BUFFER, 0)
        // Attaches the whole buffer to uniform binding point 0, where bindMatrixBlock pointed each
        // program's Matrices block.
        GLES30.glBindBufferRange(GLES30.GL_UNIFORM_BUFFER, 0, matrixBufferId, 0, 4 * 16 * 2)
    }
}
