/*
 * Base for drawable elements that holds a per-element transform and opacity, driven through the
 * translate, scale, rotate and alpha target interfaces. The setters store a new value and raise a
 * dirty flag only when it actually changes. draw then calls updateMatrix, which rebuilds
 * modelMatrix only if some flag is set, reuses cached part matrices whose flags are clear, and
 * uploads the result as u_model. Opacity is recomputed on every alpha call as alphaBase times
 * alphaScale, and subclasses supply shaderType, initialize and update.
 */
package com.oplus.renderdesign.element

import android.opengl.Matrix
import com.oplus.renderdesign.animator.BaseAnimator
import com.oplus.renderdesign.animator.IAlphaTarget
import com.oplus.renderdesign.animator.IRotateTarget
import com.oplus.renderdesign.animator.IScaleTarget
import com.oplus.renderdesign.animator.ITranslateTarget
import com.oplus.renderdesign.data.model.TextureModel
import com.sdk.effectfundation.gl.program.ShaderProgram
import com.sdk.effectfundation.gl.utils.Disposable
import com.sdk.effectfundation.math.MathUtils

/**
 * 1. 绘图图元封装
 * 2. 实现各图元的平移、旋转、缩放矩阵
 */
abstract class BaseElement(open val id: String) : Disposable, ITranslateTarget, IScaleTarget,
    IRotateTarget, IAlphaTarget {
    /**
     * Names the shader family a subclass draws with; each subclass reports one through shaderType.
     */
    enum class ShaderType {
        /**
         * 纯色填充
         */
        COLOR,

        /**
         * 普通纹理填充
         */
        TEXTURE,

        /**
         * OES 纹理填充
         */
        OES,

        /**
         * lottie 纹理填充
         */
        LOTTIE,

        /**
         * Spine 纹理填充
         */
        SPINE,

        /**
         * 透明度 视频填充
         */
        ALPHAVIDEO,

        /**
         * 组合渲染
         */
        GROUP
    }

    /**
     * Second alpha factor, set by setAlphaClamped, kept in 0..1 and multiplied into opacity.
     */
    open var alphaScale = 1f // 透明度因子

    open var depth = 0f // 元素的深度

    /**
     * Writing these public fields directly leaves rotationDirty unset, so updateMatrix ignores the
     * change until setRotationDirty(true) is called.
     */
    var rotationX = 0f

    var rotationY = 0f

    var rotationZ = 0f

    /**
     * As with rotation, a direct write needs setScaleDirty(true) before it reaches the model
     * matrix.
     */
    var scaleX = 1f

    var scaleY = 1f

    var scaleZ = 1f

    /**
     * These offsets form the final translation of the model matrix; setExtraTranslation writes
     * them and marks extraTranslationDirty.
     */
    open var offsetX = 0f

    open var offsetY = 0f

    open var offsetZ = 0f

    /**
     * Derived as alphaBase * alphaScale and rewritten by setAlpha and setAlphaClamped.
     */
    open var opacity = 1f //透明度

    open var margin = 0f

    open var alphaBase = 1f //透明度

    //--------------------------------------Element Translate----------------------------------------
    open var translateX = 0f

    open var translateY = 0f

    open var translateZ = 0f

    /**
     * Second rotation and scale, applied after the main translation and set only through
     * setExtraRotation and setExtraScale.
     */
    private var extraRotationX = 0f
    private var extraRotationY = 0f
    private var extraRotationZ = 0f
    private var extraScaleX = 1f
    private var extraScaleY = 1f
    private var extraScaleZ = 1f

    var pinned = false

    var visible = false
    /**
     * One flag per part of the model matrix; updateMatrix rebuilds a part's cached matrix only
     * when its flag is set, and clears all six at the end.
     */
    private var rotationDirty = false
    private var scaleDirty = false
    private var translateDirty = false
    private var extraRotationDirty = false
    private var extraScaleDirty = false
    private var extraTranslationDirty = false

    /**
     * 模型矩阵，即从物体空间转换到世界空间
     */
    private val modelMatrix = FloatArray(16)
    /**
     * Cached part matrices are allocated on first access and rebuilt only when their part is
     * dirty; otherwise their previous contents are reused.
     */
    private val scaleMatrix: FloatArray by lazy {
        FloatArray(16)
    }
    private val rotateMatrix: FloatArray by lazy {
        FloatArray(16)
    }
    private val translateMatrix: FloatArray by lazy {
        FloatArray(16)
    }
    private val extraScaleMatrix: FloatArray by lazy {
        FloatArray(16)
    }
    private val extraRotateMatrix: FloatArray by lazy {
        FloatArray(16)
    }
    private val extraTranslateMatrix: FloatArray by lazy {
        FloatArray(16)
    }

    protected var viewWidth = 0f
        private set

    protected var viewHeight = 0f
        private set

    var enabled = true //运行状态，是否启动

    //数据锁
    protected val lock: Any = Any()

    /**
     * 元素层的事件回调
     */
    var elementListener: ElementListener? = null

    abstract val shaderType: ShaderType

    init {
        Matrix.setIdentityM(modelMatrix, 0)
    }

    open fun onEnter() {
    }

    open fun onExit() {
    }

    open fun onReset() {
    }

    abstract fun update()

    abstract fun initialize(shaderProgram: ShaderProgram, textureModel: TextureModel)

    /**
     * Brings modelMatrix up to date before uploading it; the uniform is set between begin and end
     * of the program.
     */
    open fun draw(shaderProgram: ShaderProgram, textureModel: TextureModel) {
        updateMatrix()
        shaderProgram.begin()
        shaderProgram.setUniformMatrix("u_model", modelMatrix)
        shaderProgram.end()
    }

    /**
     * 更新矩阵
     */
    private fun updateMatrix() {
        // Nothing has changed since the last rebuild, so the previous modelMatrix is still valid.
        if (!translateDirty && !scaleDirty
            && !rotationDirty
            && !extraTranslationDirty && !extraScaleDirty
            && !extraRotationDirty
        ) {
            return
        }
        // Each multiplyMM below premultiplies, giving offset · extraRotation · extraScale ·
        // translate · rotate · scale, so a vertex is scaled first and offset last.
        Matrix.setIdentityM(modelMatrix, 0)
        // A part at its neutral value (scale 1, angle 0, translation 0) is skipped entirely rather
        // than multiplied in.
        if (scaleX != 1f || scaleY != 1f || scaleZ != 1f) {
            if (scaleDirty) {
                Matrix.setIdentityM(scaleMatrix, 0)
                Matrix.scaleM(scaleMatrix, 0, scaleX, scaleY, scaleZ)
            }
            Matrix.multiplyMM(modelMatrix, 0, scaleMatrix, 0, modelMatrix, 0)
        }
        if (rotationX != 0f || rotationY != 0f || rotationZ != 0f) {
            if (rotationDirty) {
                // With rotateM post-multiplying, the matrix is Rx·Ry·Rz, so a vertex turns about Z
                // first, then Y, then X; angles are in degrees.
                Matrix.setIdentityM(rotateMatrix, 0)
                Matrix.rotateM(rotateMatrix, 0, rotationX, 1f, 0f, 0f)
                Matrix.rotateM(rotateMatrix, 0, rotationY, 0f, 1f, 0f)
                Matrix.rotateM(rotateMatrix, 0, rotationZ, 0f, 0f, 1f)
            }
            Matrix.multiplyMM(modelMatrix, 0, rotateMatrix, 0, modelMatrix, 0)
        }
        if (translateX != 0f || translateY != 0f || translateZ != 0f) {
            if (translateDirty) {
                Matrix.setIdentityM(translateMatrix, 0)
                Matrix.translateM(translateMatrix, 0, translateX, translateY, translateZ)
            }
            Matrix.multiplyMM(modelMatrix, 0, translateMatrix, 0, modelMatrix, 0)
        }
        // Extra scale comes after translation, so it also scales the translation: translateX 10
        // with extraScaleX 2 puts the origin at x 20.
        if (extraScaleX != 1f || extraScaleY != 1f || extraScaleZ != 1f) {
            if (extraScaleDirty) {
                Matrix.setIdentityM(extraScaleMatrix, 0)
                Matrix.scaleM(extraScaleMatrix, 0, extraScaleX, extraScaleY, extraScaleZ)
            }
            Matrix.multiplyMM(modelMatrix, 0, extraScaleMatrix, 0, modelMatrix, 0)
        }

        if (extraRotationX != 0f || extraRotationY != 0f || extraRotationZ != 0f) {
            if (extraRotationDirty) {
                Matrix.setIdentityM(extraRotateMatrix, 0)
                Matrix.rotateM(extraRotateMatrix, 0, extraRotationX, 1f, 0f, 0f)
                Matrix.rotateM(extraRotateMatrix, 0, extraRotationY, 0f, 1f, 0f)
                Matrix.rotateM(extraRotateMatrix, 0, extraRotationZ, 0f, 0f, 1f)
            }
            Matrix.multiplyMM(modelMatrix, 0, extraRotateMatrix, 0, modelMatrix, 0)
        }

        if (offsetX != 0f || offsetY != 0f || offsetZ != 0f) {
            if (extraTranslationDirty) {
                Matrix.setIdentityM(extraTranslateMatrix, 0)
                Matrix.translateM(extraTranslateMatrix, 0, offsetX, offsetY, offsetZ)
            }
            Matrix.multiplyMM(modelMatrix, 0, extraTranslateMatrix, 0, modelMatrix, 0)
        }
        // Flags are cleared only after every part is composed, so the early return above stays
        // valid for the next frame.
        translateDirty = false
        scaleDirty = false
        rotationDirty = false
        extraTranslationDirty = false
        extraScaleDirty = false
        extraRotationDirty = false
    }

    open fun setViewSize(width: Int, height: Int) {
        viewWidth = width.toFloat()
        viewHeight = height.toFloat()
    }

    /**
     * These animator lifecycle callbacks do nothing here; subclasses may override the ones they
     * need.
     */
    override fun onAttachToAnimator(animator: BaseAnimator) {}

    override fun onAnimatorStart(animator: BaseAnimator, isAnim: Boolean) {}

    override fun onAnimatorEnd(animator: BaseAnimator) {}

    override fun onAnimatorRepeat(animator: BaseAnimator) {}

    override fun onAnimatorPause(animator: BaseAnimator) {}

    override fun onAnimatorResume(animator: BaseAnimator) {}

    override fun onAnimatorStop(animator: BaseAnimator) {}

    /**
     * Clamps to 0..1 and recomputes opacity on every call, even when the value is unchanged; with
     * alphaBase 0.8, input 1.5 gives scale 1 and opacity 0.8.
     */
    fun setAlphaClamped(a: Float) {
        val targetScale = MathUtils.clamp(a, 0f, 1f)
        if (alphaScale != targetScale) {
            alphaScale = targetScale
        }
        // 实时调整图元的透明度
        opacity = alphaBase * alphaScale
    }

    /**
     * extraRotationDirty is set only if at least one angle differs, so repeating the same values
     * triggers no rebuild.
     */
    fun setExtraRotation(rotationX: Float, rotationY: Float, rotationZ: Float) {
        if (this.extraRotationX != rotationX) {
            this.extraRotationX = rotationX
            extraRotationDirty = true
        }
        if (this.extraRotationY != rotationY) {
            this.extraRotationY = rotationY
            extraRotationDirty = true
        }
        if (this.extraRotationZ != rotationZ) {
            this.extraRotationZ = rotationZ
            extraRotationDirty = true
        }
    }

    fun setExtraScale(scaleX: Float, scaleY: Float, scaleZ: Float) {
        if (this.extraScaleX != scaleX) {
            this.extraScaleX = scaleX
            extraScaleDirty = true
        }
        if (this.extraScaleY != scaleY) {
            this.extraScaleY = scaleY
            extraScaleDirty = true
        }
        if (this.extraScaleZ != scaleZ) {
            this.extraScaleZ = scaleZ
            extraScaleDirty = true
        }
    }

    /**
     * Only a change in z notifies elementListener, and only after offsetZ is updated; x or y
     * changes just mark the matrix dirty.
     */
    fun setExtraTranslation(x: Float, y: Float, z: Float) {
        if (x != offsetX) {
            offsetX = x
            extraTranslationDirty = true
        }
        if (y != offsetY) {
            offsetY = y
            extraTranslationDirty = true
        }
        if (z != offsetZ) {
            offsetZ = z
            extraTranslationDirty = true
            elementListener?.onElementUpdated(this@BaseElement)
        }
    }

    /**
     * Changes only z and keeps the current x and y, so a new z goes through setTranslate's
     * listener path.
     */
    fun applyTranslateZ(z: Float) {
        setTranslate(translateX, translateY, z)
    }

    /**
     * Lets callers force or cancel a rebuild of one part, for example after writing rotationX
     * directly.
     */
    fun setRotationDirty(rotationDirty: Boolean) {
        this.rotationDirty = rotationDirty
    }

    fun setScaleDirty(scaleDirty: Boolean) {
        this.scaleDirty = scaleDirty
    }

    fun setTranslateDirty(translateDirty: Boolean) {
        this.translateDirty = translateDirty
    }

    /**
     * Same as setAlphaClamped but for alphaBase; 0.5 with alphaScale 0.6 gives opacity 0.3.
     */
    override fun setAlpha(a: Float) {
        val targetAlpha = MathUtils.clamp(a, 0f, 1f)
        if (alphaBase != targetAlpha) {
            alphaBase = targetAlpha
        }
        // 实时调整图元的透明度
        opacity = alphaBase * alphaScale
    }

    override fun setRotation(rx: Float, ry: Float, rz: Float) {
        if (rotationX != rx) {
            rotationX = rx
            rotationDirty = true
        }
        if (rotationY != ry) {
            rotationY = ry
            rotationDirty = true
        }
        if (rotationZ != rz) {
            rotationZ = rz
            rotationDirty = true
        }
    }

    override fun setScale(sx: Float, sy: Float, sz: Float) {
        if (scaleX != sx) {
            scaleX = sx
            scaleDirty = true
        }
        if (scaleY != sy) {
            scaleY = sy
            scaleDirty = true
        }
        if (scaleZ != sz) {
            scaleZ = sz
            scaleDirty = true
        }
    }

    /**
     * As in setExtraTranslation, only a z change notifies elementListener, after translateZ and
     * translateDirty are set.
     */
    override fun setTranslate(x: Float, y: Float, z: Float) {
        if (x != translateX) {
            translateX = x
            translateDirty = true
        }
        if (y != translateY) {
            translateY = y
            translateDirty = true
        }
        if (z != translateZ) {
            translateZ = z
            translateDirty = true
            elementListener?.onElementUpdated(this@BaseElement)
        }
    }

    companion object
}
