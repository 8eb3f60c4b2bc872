/*
 * Builds a text element with the scene's typeface and tracks its measured size. A measurement
 * callback records the measured width and height as X and Y offsets and relays them to an optional
 * caller listener. Text updates are queued through setText, with a flag that chooses whether they
 * animate. playAnimation maps the integer codes 1 to 4 onto animator setups that change size,
 * alpha and typing mode.
 */
package com.misadex.ipspace.wallpaper.engine.element

import com.misadex.ipspace.wallpaper.SceneManager
import com.oplus.renderdesign.element.ElementBuilder
import com.oplus.renderdesign.element.TextElement

class XTextElement(
    sceneManager: SceneManager,
    text: String,
    width: Int,
    x: Float,
    y: Float,
    order: Float,
    textColor: Int,
    fontSize: Int,
    listener: TextElement.TextMeasureListener? = null
) : XElement<TextElement>(sceneManager) {

    companion object {
        /**
         * The codes 1–4 here are the values playAnimation compares against; any other value leaves
         * the current animator unchanged.
         */
        private var ANIM_SHIFT_DOWN = 1 // 下移
        private var ANIM_FADE_ALPHA = 2 // 渐变出现
        private var ANIM_MOVE_UP = 3 // 上移
        private var ANIM_MOVE_FAST = 4 // 快速拉扯
        private var ANIM_SLIDE_START = 1 // 右边滑入
        private var ANIM_SLIDE_END = 2 // 左边滑出
        /**
         * The y position is shifted up by this ratio times the font size; at 0f it does not move,
         * so y=100 with fontSize 40 stays at 100.
         */
        private var baselineRatio = 0f
    }


    /**
     * Filled only by the measurement callback, so both offsets are 0 until the text has been
     * measured.
     */
    private var offsetY = 0
    private var offsetX = 0
    private var textColor = 0
    private var fontSize = 0

    init {
        resSrc = text  // 文本资源
        this.fontSize = fontSize  // 字体大小
        // A width of 0 or less falls back to the full screen width.
        val w = if (width <= 0) sceneManager.screenWidth else width
        baseElement = ElementBuilder.TextElementBuilder()
            .withElementId("TextElement${id}")
            .setPosition(sceneManager.screenWidth.toFloat(), sceneManager.screenHeight.toFloat())
            .withLineSpacing(w)
            .withText(text)
            .withTypeface(sceneManager.typeface)
            .withTextSize(fontSize)
            .withSizeListener(object: TextElement.TextMeasureListener {
                override fun onTextMeasured(
                    width: Float,
                    height: Float
                ) {
                    // The measured floats are truncated to Int, so a width of 42.7 is stored as
                    // 42.
                    setOffsetX(width.toInt())
                    setOffsetY(height.toInt())
                    if(listener!=null){
                        listener.onTextMeasured(width,height)
                    }
                }
            })
            .build()
        setOrderAndApply(order)
        this.textColor = textColor // 文本颜色
        baseElement?.setTextColor(textColor)
        setPosition(x, y - baselineRatio*fontSize) // 元素位置
        applyScale()
        sceneManager.addElement(this) // 添加元素
    }

    /**
     * The new text is queued through setPendingText, and needAnimator decides whether the change
     * animates.
     */
    fun setText(text: String, needAnimator: Boolean) { baseElement?.setPendingText(text, needAnimator) }

    /**
     * 设置文本Y轴偏移量
     */
    fun setOffsetY(offsetY: Int) { this.offsetY = offsetY }

    fun setOffsetX(offsetX: Int) { this.offsetX = offsetX }




    fun playAnimation(value: Int) {
        // Typewriter mode with a frame delay of 50. The size animator starts and ends at fontSize,
        // so characters appear in sequence without changing size.
        if (value == ANIM_SHIFT_DOWN) {
            // 移动效果
            val textSize = fontSize.toFloat()
            val animator = TextElement.TextAnimator()
                .setFrameDelay(50)
                .setSizeAnimator(TextElement.TextAnimator.TextSizeAnimator(textSize, textSize, 1))
                .setMode(TextElement.TextAnimator.MODE_TYPEWRITER)
            baseElement?.setAnimator(animator)
        } else if (value == ANIM_FADE_ALPHA) {
            // 渐变效果
            val animator = TextElement.TextAnimator()
                .setAlphaAnimator(TextElement.TextAnimator.TextAlphaAnimator(0f, 255f, 200))
                .setMode(TextElement.TextAnimator.MODE_STATIC)
            baseElement?.setAnimator(animator)
        } else if (value == ANIM_MOVE_UP) {
            // Size grows from 0 up to fontSize, with 200 as the last argument, in static mode.
            val animator = TextElement.TextAnimator()
                .setSizeAnimator(TextElement.TextAnimator.TextSizeAnimator(0f, fontSize.toFloat(), 200))
                .setMode(TextElement.TextAnimator.MODE_STATIC)
            baseElement?.setAnimator(animator)
        } else if(value==ANIM_MOVE_FAST){
            // Size shrinks from 1000 down to fontSize, with 100 as the last argument, in
            // typewriter mode with a frame delay of 50, giving the pull-in effect.
            val animator = TextElement.TextAnimator()
                .setSizeAnimator(TextElement.TextAnimator.TextSizeAnimator(1000f, fontSize.toFloat(), 100))
                .setFrameDelay(50)
                .setMode(TextElement.TextAnimator.MODE_TYPEWRITER)
            baseElement?.setAnimator(animator)
        }
    }

    override fun toString(): String {
        return "XTextElement:${super.toString()}"
    }


}
