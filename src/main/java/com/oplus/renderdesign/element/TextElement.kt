/*
 * Renders a string into an Android Bitmap with a TextPaint and uploads that bitmap every frame as
 * a GL texture drawn on a quad. TextElement measures line breaks, line paddings and glyph widths
 * once per text, then either redraws every glyph each frame (static mode) or adds one glyph at a
 * time to a queue (typewriter mode). Meanwhile the nested TextAnimator's alpha and size
 * FrameAnimators write live values back through the ITextAlphaTarget and ITextSizeTarget setters.
 * When the live style equals the animator's targets and its animators have finished, the element
 * reports layout complete and rebuilds bitmap, quad and texture at the measured bounds size.
 * initialize must run before draw, and text set through setPendingText or setAnimator takes effect
 * at the start of the next draw.
 */
package com.oplus.renderdesign.element

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.opengl.GLES20
import android.opengl.GLUtils
import android.text.TextPaint
import android.view.animation.Interpolator
import android.view.animation.LinearInterpolator

import com.oplus.renderdesign.animator.FrameAnimator
import com.oplus.renderdesign.animator.ITextAlphaTarget
import com.oplus.renderdesign.animator.ITextColorTarget
import com.oplus.renderdesign.animator.ITextSizeTarget
import com.oplus.renderdesign.animator.ITextTranslateTarget
import com.oplus.renderdesign.data.model.TextureModel
import com.sdk.effectfundation.gl.objects.Rect
import com.sdk.effectfundation.gl.program.ShaderProgram
import com.sdk.effectfundation.gl.texture.Texture

import logging.Logger

import java.util.LinkedList
import java.util.Queue

import kotlin.math.max

/**
 * 文字元素
 *
 * 目前支持动态文字和静态文字两种显示类型
 *
 * @param[id]对外元素id
 * @param[initialWidth]元素背景渲染时的初始宽度
 * @param[initialHeight]元素背景渲染时的初始高度
 * @param[boundsWidth]文本内容的最大宽度
 * @param[boundsHeight]文本内容的最大高度
 * @param[animator]元素动画输出器,[TextAnimator.mode]为[TextAnimator.MODE_STATIC]时为静态文字,为[TextAnimator.MODE_TYPEWRITER]时为动态文字
 * @param[text]文本内容
 */
class TextElement(
    id: String,
    private val initialWidth: Float,
    private val initialHeight: Float,
    private var boundsWidth: Int,
    private var boundsHeight: Int,
    private var animator: TextAnimator?,
    private var text: String
) : BaseElement(id), ITextAlphaTarget, ITextColorTarget, ITextSizeTarget, ITextTranslateTarget {
    /**
     * 文本内容应用给定的文本偏移量以绘制的X轴坐标偏移
     */
    private var textTranslateX = 0f

    /**
     * 文本内容应用给定的文本偏移量以绘制的Y轴坐标偏移
     */
    private var textTranslateY = 0f

    /**
     * 文本内容绘制用字体
     */
    private var typeface: Typeface? = null

    /**
     * 文本绘制状态监听
     */
    private var textStateListener: TextStateListener? = null

    /**
     * 文本测量监听
     */
    private var textMeasureListener: TextMeasureListener? = null

    /**
     * 文本渲染对齐方式,左、中、右,取值为0~2;
     */
    private var alignment = 0

    /**
     * 上一次刷新文本内容的时间戳
     */
    private var lastTypeTime = 0L

    /**
     * 文本渲染动画开始标识
     */
    private var animationStarted = false

    /**
     * 文本布局完成标识
     */
    private var layoutValid = false

    /**
     * 文本内容渲染纹理资源管理器的引用
     */
    private var textureModel: TextureModel? = null

    /**
     * Width of each visible glyph, measured in measureLayout at the animator's target text size;
     * drawStaticText scales each entry by the live size over that target size.
     */
    private lateinit var charWidths: FloatArray

    /**
     * 文本高度
     */
    private var textHeight = 0f

    /**
     * 文本宽度
     */
    private var textWidth = 0f

    /**
     * 打字机模式下已显示的字符数量
     */
    private var typedCharCount = 0

    /**
     * 打字机模式下文本的渲染状态
     */
    private var isTyping = false

    /**
     * 打字机模式下文本渲染画布的X轴位移
     */
    private var lineX = 0f

    /**
     * 打字机模式下文本渲染的基线Y轴位移
     */
    private var lineY = 0f

    /**
     * 文本内容应用给定的刷新偏移量以绘制的X轴坐标偏移
     */
    private var glyphOffsetX = 0f

    /**
     * 文本内容应用给定的刷新偏移量以绘制的Y轴坐标偏移
     */
    private var glyphOffsetY = 0f

    /**
     * 文本分行的行索引
     */
    private var lineIndex = 0

    /**
     * 文本布局复位标识
     */
    private var restartPending = false

    /**
     * 文本内容数据变更标识
     */
    private var textDirty = false

    /**
     * 元素渲染着色器的引用
     */
    private var shaderProgram: ShaderProgram? = null

    /**
     * 元素渲染时默认使用的矩形的引用
     */
    private var quad: Rect? = null

    /**
     * 文本内容渲染纹理资源对象的引用
     */
    private var texture: Texture? = null
    /**
     * Off-screen ARGB surface that all text is drawn into before draw uploads it to the texture;
     * draw also locks on it around drawing and upload, so it must exist from initialize on.
     */
    private var bitmap: Bitmap? = null
    /**
     * Canvas over the current bitmap; it is replaced whenever the bitmap is recreated, which drops
     * any translation that initCanvas applied.
     */
    private var canvas: Canvas? = null
    /**
     * One paint is reused for measuring and for every glyph, so each draw path sets size, colour
     * and alpha before it draws.
     */
    private val paint = TextPaint()

    /**
     * 文本内容渲染透明度
     */
    private var paintAlpha = 255

    /**
     * 文本内容渲染颜色
     */
    private var paintColor = Color.BLACK

    /**
     * 文本内容渲染画笔的字号
     */
    private var paintSize = 100

    /**
     * 调用动画时初始化画笔的字号
     */
    private var baseTextSize = 100

    /**
     * 基础动画输出器
     */
    private var baseAnimator: TextAnimator? = null

    /**
     * 默认动画输出器
     */
    private var defaultAnimator: TextAnimator? = null

    /**
     * 文本分行位置(字符索引)集合
     */
    private val lineBreaks = HashSet<Int>()

    /**
     * 文本分行绘制起绘X轴位移集合
     */
    private val rightPaddings = ArrayList<Float>()

    /**
     * 第一次启动时获取的文本内容(如文本内容后续变更,改为变更全局文本内容标识,启动动画时处理相关操作)
     */
    private var pendingText: String = text

    /**
     * 打字机模式下已刷新的文本内容的队列
     */
    private val glyphQueue: Queue<TextGlyph> = LinkedList()

    /**
     * The caller's animator is kept as baseAnimator so prepareText can restore it after switching
     * to defaultAnimator; margin and depth receive the initial height and width and later serve as
     * bitmap height and width.
     */
    init {
        defaultAnimator = TextAnimator()
        animator?.setOwner(this)
        defaultAnimator?.setOwner(this)
        baseAnimator = animator
        super.margin = initialHeight
        super.depth = initialWidth
        baseTextSize = paintSize
    }

    /**
     * 文本内容绘制数据回调监听
     */
    interface TextStateListener {
        /**
         * 首次完整文字绘制完毕回调
         */
        fun onLayoutComplete()

        /**
         * 动画绘制开始回调
         */
        fun onAnimationStart()
    }

    /**
     * 文本内容内容尺寸监听回调
     */
    interface TextMeasureListener {
        /**
         * 文本内容尺寸数据变更回调
         * @param[width]文本最大宽度
         * @param[height]文本最大高度
         */
        fun onTextMeasured(width: Float, height: Float)
    }

    /**
     * 文本内容渲染类型
     *
     */
    class TextGlyph(
        val text: String,
        val x: Float,
        val y: Float,
        val size: Float,
        val color: Int,
        val alpha: Int
    )

    /**
     * 文本绘制动画输入器
     */
    class TextAnimator {
        /**
         * 动画输入关联元素的引用对象
         */
        private var owner: TextElement? = null
        //文本样式属性
        /**
         * 文本透明度属性设置动画
         */
        private var textAlphaAnimator: TextAlphaAnimator? = null

        /**
         * 文本字号属性设置动画
         */
        private var textSizeAnimator: TextSizeAnimator? = null

        /**
         * 文本行间距
         */
        private var lineSpacing = 0f

        /**
         * 文本字间距
         */
        private var charSpacing = 0f
        //文本布局属性
        /**
         * 文本内容两次文本刷新之间的时间跨度
         */
        private var frameDelay = 0L

        /**
         * 文本内容刷新计数
         */
        private var countdown = 0

        /**
         * 文本绘制模式
         * 取值为0或1;
         * 取值为1时,为MODE_STATIC静态模式
         * 取值为0时,为MODE_TYPEWRITER动态模式
         */
        private var mode = MODE_STATIC

        /**
         * 添加动画监听元素下各属性动画输入关联引用
         */
        private fun addTargets() {
            // Registers the owner with each property animator so their onFrameUpdate calls reach
            // setTextAlpha and setTextSize; start calls this before every start of the animators.
            owner?.let {
                textAlphaAnimator?.addTarget(it)
                textSizeAnimator?.addTarget(it)
            }
        }

        /**
         * 停止全部属性(帧)动画
         */
        fun stopAnimators() {
            // After the animators are dropped, isFinished returns true and the target getters fall
            // back to the owner's live values.
            textAlphaAnimator?.stop()
            textSizeAnimator?.stop()
            textAlphaAnimator = null
            textSizeAnimator = null
        }

        /**
         * 属性(透明度)动画
         */
        open class TextAlphaAnimator(
            private var startAlpha: Float = 0f,
            private var endAlpha: Float = 0f,
            duration: Long,
            interpolator: Interpolator = LinearInterpolator()
        ) : FrameAnimator() {

            /**
             * Cached end minus start; setStartFrame and setEndFrame don't update it, so
             * resetFrameOffset has to run after them.
             */
            private var offsetAlpha = 0f

            init {
                this.interpolator = interpolator
                this.duration = duration
                offsetAlpha = endAlpha - startAlpha
            }

            fun getEndAlpha(): Float {
                return endAlpha
            }

            /**
             * Linear in the fraction received: start 0, end 255 and fraction 0.5 give 127.5, which
             * setTextAlpha truncates to 127. Every target must implement ITextAlphaTarget or the
             * cast throws.
             */
            override fun onFrameUpdate(fraction: Float) {
                targets.forEach {
                    (it as ITextAlphaTarget).setTextAlpha(startAlpha + offsetAlpha * fraction)
                }
            }

            /**
             * Only the first vararg value is read; a call with no values throws an index
             * exception.
             */
            override fun setStartFrame(vararg startFrame: Float) {
                startAlpha = startFrame[0]
            }

            override fun setEndFrame(vararg endFrame: Float) {
                endAlpha = endFrame[0]
            }

            override fun resetFrameOffset() {
                offsetAlpha = endAlpha - startAlpha
            }
        }

        /**
         * 属性(字号)动画
         */
        open class TextSizeAnimator(
            private var startSize: Float = 0f,
            private var endSize: Float = 0f,
            duration: Long,
            interpolator: Interpolator = LinearInterpolator()
        ) : FrameAnimator() {
            /**
             * Same cached difference as offsetAlpha, refreshed only by the constructor and
             * resetFrameOffset.
             */
            private var offsetSize = 0f

            init {
                this.interpolator = interpolator
                this.duration = duration
                offsetSize = endSize - startSize
            }

            fun getEndSize(): Float {
                return endSize
            }

            /**
             * The size is truncated before it reaches setTextSize: start 50, end 100 and fraction
             * 0.33 give 66.5, applied as 66.
             */
            override fun onFrameUpdate(fraction: Float) {
                targets.forEach {
                    (it as ITextSizeTarget).setTextSize(
                        (startSize + offsetSize * fraction).toInt()
                    )
                }
            }

            override fun setStartFrame(vararg startFrame: Float) {
                startSize = startFrame[0]
            }

            override fun setEndFrame(vararg endFrame: Float) {
                endSize = endFrame[0]
            }

            override fun resetFrameOffset() {
                offsetSize = endSize - startSize
            }
        }

        /**
         * 获取属性(透明度)动画当前值关联(应用)的目标透明度
         */
        fun getAlpha(): Int {
            // Target alpha is the alpha animator's end value truncated, or the owner's current
            // alpha when none is set; the owner must be set or this throws.
            return textAlphaAnimator?.getEndAlpha()?.toInt() ?: owner!!.paintAlpha
        }

        /**
         * 获取属性(颜色)当前值关联(应用)的目标颜色
         */
        fun getColor(): Int {
            // Colour has no animator here, so the target is the owner's current colour and the
            // colour comparisons in the completion checks always match.
            return owner!!.paintColor
        }

        /**
         * 获取属性(字号)当前值关联(应用)的目标字号
         */
        fun getTextSize(): Float {
            // An end size of 0 counts as unset and, like a missing animator, falls back to the
            // owner's live paintSize; the returns inside let exit getTextSize directly.
            return textSizeAnimator?.let {
                if (it.getEndSize() == 0f) {
                    return owner!!.paintSize.toFloat()
                }
                return it.getEndSize()
            } ?: owner!!.paintSize.toFloat()
        }

        /**
         * 获取属性(整体偏移X轴)当前值关联(应用)的目标位移
         */
        fun getTranslateX() = owner!!.textTranslateX

        /**
         * 获取属性(整体偏移Y轴)当前值关联(应用)的目标位移
         */
        fun getTranslateY() = owner!!.textTranslateY

        /**
         * 获取文本行间距
         */
        fun getLineSpacing() = lineSpacing

        /**
         * Glyph budget read by drawTypewriter; initCanvas seeds it with the text length and each
         * queued glyph takes one.
         */
        fun getCountdown() = countdown

        /**
         * 文本内容刷新时间跨度(间隔)
         */
        fun getFrameDelay() = frameDelay

        /**
         * 文本绘制模式
         */
        fun getMode() = mode

        /**
         * 获取文本字间距
         */
        fun getCharSpacing() = charSpacing

        /**
         * 文本内容属性动画(真)是否完成
         */
        fun isFinished(): Boolean {
            // With no property animators set the result stays true, so defaultAnimator, which
            // never receives any, always reports finished.
            var finished = true
            // 动画状态3为已结束
            textAlphaAnimator?.let {
                finished = finished && it.animatorState == 3
            }
            textSizeAnimator?.let {
                finished = finished && it.animatorState == 3
            }
            return finished
        }

        /**
         * 设置渐变透明度动画
         * @param[animator]文本透明度渐变动画输出器
         */
        fun setAlphaAnimator(animator: TextAlphaAnimator?): TextAnimator {
            textAlphaAnimator = animator
            return this
        }

        /**
         * 设置动画关联元素的(对象)引用
         */
        fun setOwner(element: TextElement?) {
            owner = element
        }

        /**
         * 设置文本内容刷新时间跨度(间隔)
         */
        fun setFrameDelay(delay: Long): TextAnimator {
            frameDelay = delay
            return this
        }

        fun setCountdown(count: Int) {
            countdown = count
        }

        /**
         * 设置文本绘制模式
         */
        fun setMode(value: Int): TextAnimator {
            // Any value other than MODE_TYPEWRITER, out-of-range ones included, selects static
            // mode.
            mode = if (value == MODE_TYPEWRITER) {
                MODE_TYPEWRITER
            } else {
                MODE_STATIC
            }
            return this
        }

        /**
         * 设置渐变(字号)动画
         * @param[animator]文本字号渐变动画输出器
         */
        fun setSizeAnimator(animator: TextSizeAnimator?): TextAnimator {
            textSizeAnimator = animator
            return this
        }

        /**
         * 更新(关联)动画属性
         */
        fun applyState() {
            // Stops the property animators, then copies target size, colour, alpha and translation
            // onto the owner so the next frame's completion check can match.
            textAlphaAnimator?.stop()
            textSizeAnimator?.stop()
            owner?.let {
                it.paintSize = getTextSize().toInt()
                it.paintColor = getColor()
                it.paintAlpha = getAlpha()
                it.textTranslateX = getTranslateX()
                it.textTranslateY = getTranslateY()
            }
        }

        /**
         * 启动(开始)文本内容属性动画
         */
        fun start() {
            // onAnimationStart fires only once per layout cycle; animationStarted is cleared again
            // when layout completes.
            addTargets()
            textAlphaAnimator?.start()
            textSizeAnimator?.start()
            owner?.let {
                if (!it.animationStarted) {
                    it.textStateListener?.onAnimationStart()
                    it.animationStarted = true
                }
            }
        }

        /**
         * 更新(关联)元素的帧绘制计时器
         * @param[time]帧动画时间戳(ms)
         */
        fun updateTime(time: Long) {
            // Feeds the frame clock to each property animator; drawFrame calls this before every
            // draw pass.
            textAlphaAnimator?.updateTime(time)
            textSizeAnimator?.updateTime(time)
        }

        companion object {
            /**
             * 静态文本模式
             */
            const val MODE_STATIC = 1

            /**
             * 动态文本模式
             */
            const val MODE_TYPEWRITER = 0
        }
    }

    /**
     * Wraps the text to boundsWidth, filling lineBreaks with the visible-glyph index that starts
     * each new line, rightPaddings with the unused width of each line, and charWidths. A glyph's
     * advance is its width plus charSpacing times text size. Example: boundsWidth 300, size 100,
     * no spacing, 60-pixel glyphs: five glyphs reach 300, so the sixth breaks at index 5 with
     * padding 0 and the height grows one line. Needs a non-null animator.
     */
    private fun measureLayout() {
        charWidths = FloatArray(text.length)
        paint.textSize = animator!!.getTextSize()
        // Height starts at one font line (bottom minus top); each wrapped line adds (1 +
        // lineSpacing) times the text size.
        var lineBottom = paint.fontMetrics.bottom - paint.fontMetrics.top + 0f
        var offsetX = 0f
        var glyphIndex = 0
        for (i in text.indices) {
            var glyph = text[i].toString()
            var sized = paint.textSize
            animator?.let {
                sized = it.getTextSize()
            }
            // sized comes from the same animator as paint.textSize, so with an animator present
            // this equals boundsWidth.
            val alignBoundsWidth = paint.textSize * boundsWidth / sized
            if (offsetX + (paint.measureText(glyph) + animator!!.getCharSpacing() * paint.textSize) > alignBoundsWidth || glyph == "\n") {
                // lineBreaks is a set, so a repeated index is stored once, while rightPaddings
                // still gains an entry for every break.
                if(!lineBreaks.contains(glyphIndex)) {
                    lineBreaks.add(glyphIndex)
                }
                rightPaddings.add(alignBoundsWidth - offsetX)
                // A break with nothing yet on the line, such as a newline right after a wrap, adds
                // no line height.
                if (offsetX > 0) {
                    lineBottom += (1 + animator!!.getLineSpacing()) * paint.textSize
                    offsetX = 0f
                }
                if (glyph == "\n") {
                    glyph = ""
                }
            }
            offsetX += paint.measureText(glyph) + animator!!.getCharSpacing() * paint.textSize
            // charWidths is indexed by the visible glyph count, not the char index. A "\n" became
            // "" above and writes 0 into a slot that the next visible glyph overwrites. This is
            // the same indexing that drawStaticText's glyphIndex uses.
            charWidths[glyphIndex] = paint.measureText(glyph)
            if (glyph != "") {
                glyphIndex++
            }
            textHeight = max(textHeight, lineBottom)
            textWidth = max(textWidth, offsetX)
        }
        // The measured height replaces boundsHeight, so later centring, clipping and the shrunken
        // bitmap all use the real text height.
        boundsHeight = textHeight.toInt()
        // Leftover width of the last line, which no break records inside the loop.
        rightPaddings.add(boundsWidth - offsetX)
        textMeasureListener?.onTextMeasured(textWidth, textHeight)
    }

    /**
     * 文本内容绘制固定画布
     */
    private fun prepareText() {
        // Resets all layout and typing state, turns empty text into one space, rebuilds bitmap,
        // quad and texture at full element size, then measures again through initCanvas.
        text = pendingText
        if (text == "") {
            text = " "
        }
        lineBreaks.clear()
        textHeight = 0f
        textWidth = 0f
        rightPaddings.clear()
        typedCharCount = 0
        isTyping = false
        glyphQueue.clear()
        lineIndex = 0
        layoutValid = false
        // Measuring must use baseAnimator's size and spacing, so it is restored before initCanvas
        // runs.
        animator = baseAnimator
        recreateBitmap(super.depth.toInt(), super.margin.toInt())
        initCanvas()
        glyphOffsetX = 0f
        glyphOffsetY = 0f
        // On restart the base animator runs again; otherwise its targets apply at once and drawing
        // continues with defaultAnimator, which is static and whose getters read the owner's
        // now-final values.
        if (restartPending) {
            restartPending = false
            animator = baseAnimator
            startAnimator()
        } else {
            animator?.applyState()
            animator = defaultAnimator
        }
    }

    /**
     * 重置画布
     */
    private fun recreateBitmap(width: Int, height: Int) {
        // Locks the current bitmap and texture, so both must already exist; the quad is rebuilt at
        // the new size and rebound to the shader's position and texture-coordinate attributes.
        synchronized(bitmap!!) {
            quad?.dispose()
            quad = Rect(true, width.toFloat(), height.toFloat())
            shaderProgram?.let {
                quad!!.bindAttribute(
                    it.getAttributeLocation("a_position"),
                    it.getAttributeLocation("a_texCoord")
                )
            }
            bitmap?.recycle()
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            canvas = Canvas(bitmap!!)
            canvas!!.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        }
        // The texture is released from the model under this element's id and a new one is acquired
        // for the same id.
        synchronized(texture!!) {
            textureModel?.release(id)
            texture!!.dispose()
            texture = textureModel!!.acquireTexture2D(id)
        }
    }

    /**
     * 初始化画布(必须先待设置画布布局参数后再调用)
     */
    private fun initCanvas() {
        // Creates the full-size bitmap, enables antialiasing and sets the typeface before
        // measureLayout, so measured widths match the drawn font.
        bitmap?.recycle()
        bitmap = Bitmap.createBitmap(
            super.depth.toInt(),
            super.margin.toInt(),
            Bitmap.Config.ARGB_8888
        )
        canvas = Canvas(bitmap!!)
        canvas!!.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        paint.isAntiAlias = true
        typeface?.let {
            paint.typeface = it
        }
        // Line breaks are keyed by the glyph that starts the line, so a blank line between two
        // "\n" gets a space as that glyph.
        text = text.replace(Regex("\n(?=\n)"), "\n ")
        animator?.setCountdown(text.length)
        measureLayout()
        // In static mode the canvas is translated to centre the bounds box in the element: element
        // width 600 and boundsWidth 400 shift by 100; the vertical shift uses the measured height.
        if (animator != null) {
            val shiftX = if (animator!!.getMode() == TextAnimator.MODE_STATIC) {
                (super.depth - boundsWidth) / 2
            } else {
                0f
            }
            val shiftY = if (animator!!.getMode() == TextAnimator.MODE_STATIC) {
                (super.margin - boundsHeight) / 2
            } else {
                0f
            }
            if (animator != null && animator!!.getMode() == TextAnimator.MODE_STATIC) {
                canvas!!.translate(shiftX, shiftY)
            }
        }
        // The typewriter pen starts at the top-left of the centred bounds box, truncated to whole
        // pixels; drawTypewriter compares lineX and lineY with these same truncated values.
        lineX = ((super.depth - boundsWidth) / 2).toInt().toFloat()
        lineY = ((super.margin - boundsHeight) / 2).toInt().toFloat()
    }

    /**
     * 静态文本内容绘制
     */
    private fun drawStaticText() {
        // Redraws every visible glyph each frame from the live paint values, cutting off lines
        // that fall below the scaled bounds height.
        canvas!!.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        paint.textSize = paintSize.toFloat()
        paint.color = paintColor
        paint.alpha = paintAlpha
        // Colour is compared without its alpha byte because alpha is checked separately. On
        // completion the bitmap is rebuilt at bounds size with a fresh, untranslated canvas.
        if (!layoutValid) {
            animator?.let {
                if (paint.textSize == it.getTextSize() && (paint.color and 0xffffff) == (it.getColor() and 0xffffff)
                    && paint.alpha == it.getAlpha()
                    && textTranslateX == it.getTranslateX()
                    && textTranslateY == it.getTranslateY() && it.isFinished()
                ) {
                    textStateListener?.onLayoutComplete()
                    layoutValid = true
                    animationStarted = false
                    recreateBitmap(
                        boundsWidth,
                        boundsHeight
                    )
                }
            }
        }
        // The first baseline sits one text size below the top.
        var offsetY = paint.textSize + 0f
        val textLen = text.length
        var penX = 0f
        var glyphIndex = 0
        var lineNumber = 0
        for (i in 0 until textLen) {
            val glyph = text[i].toString()
            if (glyph == "\n") {
                continue
            }
            var size = paintSize
            animator?.let {
                size = it.getTextSize().toInt()
            }
            // A new line starts here; the vertical step is skipped while the line is still empty,
            // but lineNumber counts every break and selects the rightPaddings entry.
            if (lineBreaks.contains(glyphIndex)) {
                if (penX > 0) {
                    offsetY += (1 + animator!!.getLineSpacing()) * paint.textSize
                    penX = 0f
                }
                lineNumber++
            }
            val sized = offsetY - paint.textSize
            // Stop once the line top passes boundsHeight scaled by live over target size; with
            // height 200 and size 100 at full size, the fourth line, top 300, is the first cut.
            if (sized > paint.textSize * boundsHeight / size) {
                break
            }
            when (alignment) {
                0 -> {
                    // At full size (textSize == size) the two bounds terms cancel and x is
                    // textTranslateX + penX. While the size animates they keep the scaled block
                    // centred. For example, boundsWidth 400, size 100 and textSize 50 give
                    // -(50*400/100)/2 + 200 = +100.
                    canvas!!.drawText(
                        glyph,
                        textTranslateX + penX - (paint.textSize * boundsWidth / size) / 2 + boundsWidth / 2,
                        textTranslateY + offsetY - paint.textSize * boundsHeight / size / 2 + boundsHeight / 2,
                        paint
                    )
                }

                // Centre alignment adds half the line's leftover width.
                1 -> {
                    canvas!!.drawText(
                        glyph,
                        textTranslateX + penX - (paint.textSize * boundsWidth / size) / 2f + boundsWidth / 2 + rightPaddings[lineNumber] / 2,
                        textTranslateY + offsetY - paint.textSize * boundsHeight / size / 2 + boundsHeight / 2,
                        paint
                    )
                }

                // Right alignment adds the whole leftover width, so the line ends at the bounds
                // edge.
                2 -> {
                    canvas!!.drawText(
                        glyph,
                        textTranslateX + penX - (paint.textSize * boundsWidth / size) / 2f + boundsWidth / 2 + rightPaddings[lineNumber],
                        textTranslateY + offsetY - paint.textSize * boundsHeight / size / 2 + boundsHeight / 2,
                        paint
                    )
                }
            }
            // Width measured at target size is scaled to the live size: 60 pixels at target 100
            // and live 50 advance 30, plus spacing.
            penX += animator!!.getCharSpacing() * paint.textSize +
                    charWidths[glyphIndex] * paint.textSize / size
            glyphIndex++
        }
    }

    /**
     * 动态文本内容绘制(打字机模式下)
     */
    private fun drawTypewriter() {
        // isTyping means a glyph was just queued: the queue is redrawn, and once frameDelay ms
        // pass, timed from the next frame because lastTypeTime was reset to 0, start runs the
        // animator again for the next glyph.
        if (isTyping) {
            canvas!!.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
            glyphQueue.forEach { glyph ->
                paint.textSize = glyph.size
                paint.color = glyph.color
                paint.alpha = glyph.alpha
                canvas!!.drawText(glyph.text, glyph.x - glyphOffsetX, glyph.y - glyphOffsetY, paint)
            }
            if (System.currentTimeMillis() - lastTypeTime > animator!!.getFrameDelay()) {
                lastTypeTime = System.currentTimeMillis()
                isTyping = false
                animator!!.start()
            }
        } else {

            // Completion also needs every character typed; the glyph offsets then shift queued
            // positions, recorded in full-bitmap coordinates, into the bounds-sized bitmap.
            if (!layoutValid) {
                animator?.let {
                    if (paint.textSize == it.getTextSize() && (paint.color and 0xffffff) == (it.getColor() and 0xffffff)
                        && paint.alpha == it.getAlpha()
                        && textTranslateX == it.getTranslateX()
                        && textTranslateY == it.getTranslateY() && it.isFinished() && typedCharCount == text.length
                    ) {
                        textStateListener?.onLayoutComplete()
                        layoutValid = true
                        animationStarted = false
                        glyphOffsetX = ((super@TextElement.depth - boundsWidth) / 2).toFloat()
                        glyphOffsetY = ((super@TextElement.margin - boundsHeight) / 2).toFloat()
                        recreateBitmap(
                            boundsWidth,
                            boundsHeight
                        )
                    }
                }
            }
            canvas!!.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
            glyphQueue.forEach { glyph ->
                paint.textSize = glyph.size
                paint.color = glyph.color
                paint.alpha = glyph.alpha
                canvas!!.drawText(glyph.text, glyph.x - glyphOffsetX, glyph.y - glyphOffsetY, paint)
            }
            // Once all characters are queued, only the queue is redrawn.
            if (typedCharCount >= text.length) {
                return
            }
            var glyphX = 0f
            // The live glyph is drawn with the animated paint values, while size holds the target
            // size.
            paint.textSize = Math.max(paintSize.toFloat(), 0f)
            paint.color = paintColor
            paint.alpha = paintAlpha
            var size = paintSize
            animator?.let {
                size = it.getTextSize().toInt()
            }
            lineX += 0f
            // Only for the first glyph, while lineY still equals the box top, the baseline moves
            // down by the target size: top 200 and size 100 give 300.
            lineY += if (lineY == ((super@TextElement.margin - boundsHeight) / 2).toInt()
                    .toFloat()
            ) size else 0
            var tempText = text.substring(typedCharCount, typedCharCount + 1)
            // lineBreaks holds the visible glyph indexes at which a new line starts; a "\n" shares
            // the index of the glyph after it. The pen returns to the left edge only if something
            // was already drawn on the current line.
            val glyphIndex = typedCharCount - text.substring(0, typedCharCount).count { it == '\n' }
            // lineIndex counts breaks at or before this glyph and picks its rightPaddings entry.
            // For "ab\ncd" the newline at character 2 and the 'c' at character 3 both map to glyph
            // index 2, and only the newline moves the pen.
            lineIndex = lineBreaks.count { it <= glyphIndex }
            if (lineBreaks.contains(glyphIndex) && (typedCharCount == 0 || text[typedCharCount - 1] != '\n')) {
                // The pen wraps only if it has moved past the left edge; the newline itself is
                // then drawn as an empty string.
                if (lineX > ((super@TextElement.depth - boundsWidth) / 2).toInt()
                        .toFloat()
                ) {
                    lineX = ((super@TextElement.depth - boundsWidth) / 2).toInt()
                        .toFloat()
                    lineY += (1 + animator!!.getLineSpacing()) * size
                }
                if (tempText == "\n") {
                    tempText = ""
                }
            }
            // Stops without queuing when the baseline minus one line step lies below the bottom of
            // the bounds box.
            if (lineY - size * (1.toFloat() + animator!!.getLineSpacing()) > (boundsHeight + ((super@TextElement.margin - boundsHeight) / 2)).toInt()
                    .toFloat()
            ) {
                return
            }
            when (alignment) {
                0 -> {
                    // size and paintSize are Ints, so these halves use integer division: target
                    // 100 and live 60 shift x by +20 and y by -20, keeping a resizing glyph
                    // centred on its final box.
                    glyphX = textTranslateX + lineX + size / 2 - paintSize / 2
                    canvas!!.drawText(
                        tempText,
                        glyphX,
                        textTranslateY + lineY - size / 2 + paintSize / 2,
                        paint
                    )
                }

                1 -> {
                    glyphX =
                        textTranslateX + lineX + size / 2 - paintSize / 2 + rightPaddings[lineIndex] / 2
                    canvas!!.drawText(
                        tempText,
                        glyphX,
                        textTranslateY + lineY - size / 2 + paintSize / 2,
                        paint
                    )
                }

                2 -> {
                    glyphX =
                        textTranslateX + lineX + size / 2 - paintSize / 2 + rightPaddings[lineIndex]
                    canvas!!.drawText(
                        tempText,
                        glyphX,
                        textTranslateY + lineY - size / 2 + paintSize / 2,
                        paint
                    )
                }
            }
            // When the property animators finish, the glyph is frozen into the queue at target
            // size, colour and alpha with the same x formula; the pen then advances by its
            // target-size width plus spacing.
            if (animator!!.isFinished()) {
                if (animator!!.getCountdown() >= 0) {
                    animator!!.setCountdown(animator!!.getCountdown() - 1)
                    isTyping = true
                    paint.textSize = animator!!.getTextSize()
                    when (alignment) {
                        0 ->
                            glyphX = textTranslateX + lineX + size / 2 - paintSize / 2

                        1 ->
                            glyphX =
                                textTranslateX + lineX + size / 2 - paintSize / 2 + rightPaddings[lineIndex] / 2

                        2 ->
                            glyphX =
                                textTranslateX + lineX + size / 2 - paintSize / 2 + rightPaddings[lineIndex]
                    }
                    glyphQueue.offer(
                        TextGlyph(
                            tempText,
                            glyphX,
                            lineY + animator!!.getTranslateY(),
                            animator!!.getTextSize(),
                            animator!!.getColor(),
                            animator!!.getAlpha()
                        )
                    )
                    // Zero makes drawFrame restart the delay clock on the next frame.
                    lastTypeTime = 0L
                    typedCharCount++
                    paintSize = baseTextSize
                    lineX += animator!!.getCharSpacing() * paint.textSize + paint.measureText(
                        tempText
                    )
                }
            }
        }
    }

    /**
     * 绘制文本内容帧
     */
    private fun drawFrame() {
        // Seeds the typing clock after a reset; the animator stays locked while its clock advances
        // and the mode's draw runs, so the property animators update the live values before they
        // are drawn.
        if (lastTypeTime == 0L) {
            lastTypeTime = System.currentTimeMillis()
        }
        synchronized(animator!!) {
            animator?.let {
                it.updateTime(System.currentTimeMillis())
                when (it.getMode()) {
                    TextAnimator.MODE_STATIC -> {
                        drawStaticText()
                    }

                    else -> {
                        drawTypewriter()
                    }
                }
            }
        }
    }

    /**
     * 刷新文本样式动画
     */
    fun startAnimator() {
        // Does nothing when no animator is set.
        animator?.start()
    }

    /**
     * 设置文本刷新对齐方式
     * @param[align]取值为0~2中的一个;
     * 0,对齐左方;
     * 1,居中对齐;
     * 2,对齐右方
     */
    fun setAlignment(align: Int) {
        // The drawing when blocks have no branch for values outside 0..2.
        alignment = align
    }

    /**
     * Per frame: apply pending text, draw into the bitmap, set blending when enabled, bind the
     * texture on unit 0, upload the whole bitmap, draw the quad and restore depth testing.
     * prepareText must run before drawFrame so the frame uses the new layout.
     */
    override fun draw(shaderProgram: ShaderProgram, textureModel: TextureModel) {
        super.draw(shaderProgram, textureModel)
        if (textDirty) {
            prepareText()
            textDirty = false
        }
        synchronized(bitmap!!) {
            drawFrame()
        }
        if (enabled) {
            GLES20.glDisable(GLES20.GL_DEPTH_TEST)
            GLES20.glEnable(GLES20.GL_BLEND) // 启用混合（透明效果）
            GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA) // 设置混合函数
        } else {
            GLES20.glDisable(GLES20.GL_BLEND)
        }
        shaderProgram.begin()
        shaderProgram.setUniformf("u_alpha", opacity)
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
        texture!!.bind()
        synchronized(bitmap!!) {
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0)
        }
        quad?.draw()
        shaderProgram.end()
        if (enabled) {
            GLES20.glDisable(GLES20.GL_BLEND)
            GLES20.glEnable(GLES20.GL_DEPTH_TEST)
        }
    }

    /**
     * Must run before draw: it supplies the texture and model that recreateBitmap locks and
     * releases, and initCanvas creates the bitmap that draw locks on.
     */
    override fun initialize(program: ShaderProgram, textureModel: TextureModel) {
        shaderProgram = program
        this.textureModel = textureModel
        texture = textureModel.acquireTexture2D(id)
        initCanvas()
        visible = true
    }

    /**
     * 更新待刷新的文本内容(非立即生效,等待新文本内容在下次动画绘制时被应用)
     * @param[text]待刷新的新文本内容
     * @param[restart]更新文本内容后是否需要重新启动一次动画
     */
    fun setPendingText(text: String, restart: Boolean) {
        // Only records the request; prepareText reads it at the start of the next draw.
        pendingText = text
        restartPending = restart
        textDirty = true
    }

    /**
     * 更新动画输出器
     * @param[animator]新动画输出器
     */
    fun setAnimator(animator: TextAnimator) {
        // Replaces baseAnimator only; the active animator changes when the queued restart runs
        // prepareText.
        animator.setOwner(this)
        baseAnimator = animator
        setPendingText(pendingText, true)
        Logger.Logger2.d(TAG, "current text: $text, tempText: $pendingText")
    }

    /**
     * Rebuilds the quad at full element size and rebinds its attributes, then starts the current
     * animator.
     */
    override fun setViewSize(width: Int, height: Int) {
        super.setViewSize(width, height)
        quad?.dispose()
        quad = Rect(true, super.depth, super.margin)
        shaderProgram?.let {
            quad!!.bindAttribute(
                it.getAttributeLocation("a_position"),
                it.getAttributeLocation("a_texCoord")
            )
        }
        animator?.start()
    }

    /**
     * Text is drawn with the texture shader, sampling the uploaded bitmap.
     */
    override val shaderType: ShaderType
        get() {
        return BaseElement.ShaderType.TEXTURE
    }

    /**
     * 设置文本内容绘制状态(动画开始或首次绘制完成)监听
     */
    fun setTextStateListener(listener: TextStateListener?) {
        textStateListener = listener
    }

    fun setMeasureListener(measureListener: TextMeasureListener?) {
        textMeasureListener = measureListener
    }

    /**
     * 文本内容渲染时使用的字体
     * 不调用时会使用系统默认字体
     * @param[tf]文本内容渲染时使用的字体对象的引用
     */
    fun setTypeface(tf: Typeface?) {
        typeface = tf
    }

    /**
     * Releases texture, bitmap, quad and layout state and stops the property animators of all
     * three animators; afterwards the element is hidden and pinned.
     */
    override fun dispose() {
        textureModel?.release(id)
        texture?.dispose()
        bitmap?.recycle()
        bitmap = null
        canvas = null
        quad?.dispose()
        glyphQueue.clear()
        lineBreaks.clear()
        rightPaddings.clear()
        animator?.stopAnimators()
        baseAnimator?.stopAnimators()
        defaultAnimator?.stopAnimators()
        paint.clearShadowLayer()
        visible = false
        pinned = true
    }

    /**
     * TextAlphaAnimator calls this each frame; the fractional part is dropped.
     */
    override fun setTextAlpha(alpha: Float) {
        paintAlpha = alpha.toInt()
    }

    override fun setTextColor(color: Int) {
        paintColor = color
    }

    /**
     * TextSizeAnimator calls this each frame, so baseTextSize follows the animation and
     * drawTypewriter's reset of paintSize to it keeps the latest value.
     */
    override fun setTextSize(size: Int) {
        paintSize = size
        baseTextSize = size
    }

    /**
     * getTranslateX and getTranslateY return these same fields, so translation always matches its
     * target in the completion checks.
     */
    override fun setTextTranslate(x: Float, y: Float) {
        textTranslateX = x
        textTranslateY = y
    }

    /**
     * Empty, since all per-frame work happens in draw.
     */
    override fun update() {}

    /**
     * TAG labels the log line in setAnimator.
     */
    companion object {
        private const val TAG = "TextElement"
    }
}
