/*
 * Draws one quad that is either textured from an asset or file path, or shaded from four corner
 * colors when both paths are empty. initialize takes the first texture from the shared
 * TextureModel. setViewSize builds the quad for the current mode, and draw issues the GL calls
 * each frame with blending switched on around them. useAsset, useFile and setColors only record
 * the new source under lock and raise pending, so the swap happens on the next draw through
 * reloadTexture. loadedPath holds the acquired path so that later swaps and dispose can release
 * it.
 */
package com.oplus.renderdesign.element

import android.graphics.BitmapFactory
import android.opengl.GLES20
import com.oplus.renderdesign.data.model.TextureModel
import com.sdk.effectfundation.gl.objects.Rect
import com.sdk.effectfundation.gl.program.ShaderProgram
import com.sdk.effectfundation.gl.texture.Texture
import com.sdk.effectfundation.math.Vector4
import com.sdk.effectfundation.utils.FileUtil

/**
 * 图片元素：支持从文件或 assets 加载纹理，也可使用纯色四角着色
 * 职责：加载纹理或使用颜色渲染，不涉及动画
 */
class ImageElement(id: String) : BaseElement(id) {

    /**
     * The synchronized setters keep the asset and file paths mutually exclusive. When both are
     * empty the element is in color mode.
     */
    private var assetPath = ""
    private var filePath = ""
    /**
     * drawColor reads these corner colors with !!, so color mode expects all four to be set before
     * the first draw.
     */
    private var colorLt: Vector4? = null
    private var colorLb: Vector4? = null
    private var colorRt: Vector4? = null
    private var colorRb: Vector4? = null
    /**
     * setViewSize and reloadTexture rebuild this geometry and dispose the previous one first.
     */
    private var quad: Rect? = null
    private var shaderProgram: ShaderProgram? = null
    private var texture: Texture? = null
    /**
     * Holds the path currently acquired from textureModel, or empty when none is held. It is the
     * key later passed to release.
     */
    private var loadedPath = ""
    private var textureModel: TextureModel? = null

    private var resourceListener: OnResourceDecodedListener? = null
    /**
     * The source setters set this under lock and reloadTexture clears it, so a source change takes
     * effect at the start of the next draw.
     */
    private var pending = false

    /**
     * This is evaluated from the current paths on every read, so switching sources also switches
     * the shader kind.
     */
    override val shaderType: ShaderType
        get() = if (filePath.isEmpty() && assetPath.isEmpty()) {
            ShaderType.COLOR
        } else {
            ShaderType.TEXTURE
        }

    override fun initialize(shaderProgram: ShaderProgram, textureModel: TextureModel) {
        this.shaderProgram = shaderProgram
        this.textureModel = textureModel

        // 根据路径加载纹理
        when {
            // The asset path is checked first, so it wins if setAssetPath and setFilePath were
            // both used.
            assetPath.isNotEmpty() -> {
                texture = textureModel.acquireAsset(assetPath)
                loadedPath = assetPath
            }
            filePath.isNotEmpty() -> {
                texture = textureModel.acquireFile(filePath)
                loadedPath = filePath
            }
        }

        visible = true
    }

    override fun draw(shaderProgram: ShaderProgram, textureModel: TextureModel) {
        super.draw(shaderProgram, textureModel)

        // A pending source change is applied before drawing, and the listener is then told the new
        // resource is ready.
        if (pending) {
            reloadTexture()
            resourceListener?.onResourceDecodedListener()
        }

        // 1. 透明度为0时跳过渲染
        if (opacity == 0f) return

        // 2. 设置混合模式
        if (enabled) {
            // Standard straight-alpha blending, so opacity and texture alpha fade against what is
            // already drawn.
            GLES20.glEnable(GLES20.GL_BLEND)
            GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA)
        } else {
            GLES20.glDisable(GLES20.GL_BLEND)
        }

        // 3. 绘制内容
        if (assetPath.isEmpty() && filePath.isEmpty()) {
            drawColor(shaderProgram)
        } else {
            drawTexture(shaderProgram)
        }

        // 4. 恢复混合状态
        if (enabled) {
            // Blending is disabled only if this call enabled it, so it does not carry into later
            // draws.
            GLES20.glDisable(GLES20.GL_BLEND)
        }
    }

    override fun setViewSize(width: Int, height: Int) {
        super.setViewSize(width, height)
        // The old quad is always dropped, so a hidden element is left with no geometry.
        quad?.dispose()
        quad = null

        if (!visible) return

        // Corners are top-left, top-right, bottom-left and bottom-right, centered on the origin at
        // translateZ. For example, depth 200 and margin 100 give x from -100 to 100 and y from -50
        // to 50.
        if (assetPath.isEmpty() && filePath.isEmpty()) {
            // 创建四角颜色矩形
            val vertices = floatArrayOf(
                -depth / 2f, margin / 2f, translateZ,
                depth / 2f, margin / 2f, translateZ,
                -depth / 2f, -margin / 2f, translateZ,
                depth / 2f, -margin / 2f, translateZ
            )

            quad = Rect(vertices).apply {
                // This requires initialize to have stored the program. Only a_position is bound,
                // because color mode uses no texture coordinates.
                val program = shaderProgram!!
                val posLoc = program.getAttributeLocation("a_position")
                bindAttribute(posLoc, 3, 0, 3)
            }
        } else {
            // Texture mode goes through reloadTexture, which also rebuilds the quad with texture
            // coordinates.
            reloadTexture()
        }

        // 通知资源解码完成
        resourceListener?.onResourceDecodedListener()
    }

    override fun dispose() {
        // The texture is handed back to textureModel by its path rather than disposed here.
        if (loadedPath != "") {
            textureModel?.release(loadedPath)
        }
        quad?.dispose()
        resourceListener = null
        visible = false
        pinned = true
    }

    /**
     * 设置资源解码监听器
     *
     * @param listener 监听器
     */
    fun setOnResourceDecodedListener(listener: OnResourceDecodedListener?) {
        resourceListener = listener
    }

    /**
     * 使用 Assets 资源
     *
     * @param path Assets 路径
     */
    fun useAsset(path: String) {
        // This shares a lock with reloadTexture, so the path pair and the pending flag are read
        // together.
        synchronized(lock) {
            assetPath = path
            filePath = ""
            pending = true
        }
    }

    /**
     * 使用文件资源
     *
     * @param path 文件路径
     */
    fun useFile(path: String) {
        synchronized(lock) {
            filePath = path
            assetPath = ""
            pending = true
        }
    }

    /**
     * 设置四个角的颜色
     *
     * @param lt 左上角颜色
     * @param lb 左下角颜色
     * @param rt 右上角颜色
     * @param rb 右下角颜色
     */
    fun setColors(lt: Vector4, lb: Vector4, rt: Vector4, rb: Vector4) {
        synchronized(lock) {
            colorLt = lt
            colorLb = lb
            colorRt = rt
            colorRb = rb
            assetPath = ""
            filePath = ""
            pending = true
        }
    }

    /**
     * 设置 Asset 路径
     *
     * @param path Asset 路径
     */
    fun setAssetPath(path: String) {
        // Unlike useAsset, this neither clears the file path nor sets pending, so no texture is
        // loaded for it until initialize or setViewSize runs.
        assetPath = path
    }

    /**
     * 设置文件路径
     *
     * @param path 文件路径
     */
    fun setFilePath(path: String) {
        filePath = path
    }

    /**
     * 设置左下角颜色
     *
     * @param color 颜色
     */
    fun setColorLb(color: Vector4?) {
        colorLb = color
    }

    /**
     * 设置左上角颜色
     *
     * @param color 颜色
     */
    fun setColorLt(color: Vector4?) {
        colorLt = color
    }

    /**
     * 设置右下角颜色
     *
     * @param color 颜色
     */
    fun setColorRb(color: Vector4?) {
        colorRb = color
    }

    /**
     * 设置右上角颜色
     *
     * @param color 颜色
     */
    fun setColorRt(color: Vector4?) {
        colorRt = color
    }

    override fun update() {

    }

    /**
     * The new texture is acquired before the previously held path is released, and loadedPath then
     * records the new key. When both paths are empty, the held texture is only released.
     */
    private fun reloadTexture() {
        synchronized(lock) {
            pending = false

            if (assetPath == "" && filePath == "") {
                // 清除纹理
                if (loadedPath != "") {
                    textureModel?.release(loadedPath)
                }
                loadedPath = ""
            } else if (assetPath != "" && filePath == "") {
                // 加载 Asset 纹理
                texture = textureModel?.acquireAsset(assetPath)
                if (loadedPath != "") {
                    textureModel?.release(loadedPath)
                }
                loadedPath = assetPath
            } else if (assetPath == "" && filePath != "") {
                // 加载文件纹理
                texture = textureModel?.acquireFile(filePath)
                if (loadedPath != "") {
                    textureModel?.release(loadedPath)
                }
                loadedPath = filePath
            }

            // 获取图片尺寸
            val width: Float
            val height: Float
            // The image's own size is used only when depth and margin are both 0.
            // inJustDecodeBounds reads the header without decoding pixels, so a 640x480 file
            // yields a 640x480 quad.
            if (loadedPath != "" && depth == 0f && margin == 0f) {
                val options = BitmapFactory.Options()
                options.inJustDecodeBounds = true
                // assetPath is tested here because an asset must be read as a stream, while a file
                // can be decoded by its path.
                if (assetPath != "") {
                    val stream = FileUtil.readInputStreamFromAssets(assetPath)
                    try {
                        BitmapFactory.decodeStream(stream, null, options)
                    } finally {
                        // finally closes the stream even if decoding throws.
                        stream?.close()
                    }
                } else {
                    BitmapFactory.decodeFile(loadedPath, options)
                }
                width = options.outWidth.toFloat()
                height = options.outHeight.toFloat()
            } else {
                width = depth
                height = margin
            }

            // 创建矩形并绑定顶点属性
            quad?.dispose()
            // Attributes are bound only if initialize has already stored a program.
            quad = Rect(width = width, height = height).also { rect ->
                shaderProgram?.let { program ->
                    rect.bindAttribute(
                        program.getAttributeLocation("a_position"),
                        program.getAttributeLocation("a_texCoord")
                    )
                }
            }
        }
    }

    /**
     * Opacity is passed as u_alpha, together with the four corner colors and the same depth and
     * margin used to build the color quad.
     */
    private fun drawColor(shaderProgram: ShaderProgram) {
        shaderProgram.begin()
        shaderProgram.setUniformf("u_alpha", opacity)

        shaderProgram.setUniformf("u_color_lt", colorLt!!.x, colorLt!!.y, colorLt!!.z, colorLt!!.w)
        shaderProgram.setUniformf("u_color_lb", colorLb!!.x, colorLb!!.y, colorLb!!.z, colorLb!!.w)
        shaderProgram.setUniformf("u_color_rt", colorRt!!.x, colorRt!!.y, colorRt!!.z, colorRt!!.w)
        shaderProgram.setUniformf("u_color_rb", colorRb!!.x, colorRb!!.y, colorRb!!.z, colorRb!!.w)

        // 设置宽高（从 BaseElement 获取）
        shaderProgram.setUniformf("u_width", depth)
        shaderProgram.setUniformf("u_height", margin)

        quad?.draw()
        shaderProgram.end()
    }

    private fun drawTexture(shaderProgram: ShaderProgram) {
        shaderProgram.begin()
        shaderProgram.setUniformf("u_alpha", opacity)

        // Texture unit 0 is selected before binding, because a sampler uniform left at its default
        // reads unit 0.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
        texture?.bind()

        quad?.draw()
        shaderProgram.end()
    }

    /**
     * 资源解码监听器
     */
    interface OnResourceDecodedListener {
        /**
         * 资源解码完成回调
         */
        fun onResourceDecodedListener()
    }

    companion object
}
