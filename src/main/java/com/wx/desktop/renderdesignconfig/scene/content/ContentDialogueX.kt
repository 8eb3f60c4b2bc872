/*
 * Plays a standalone sequence of dialogue lines, each optionally paired with a head image, over a
 * frame that is stretched to fit the text. Construction parses sContent into items, places the
 * frame at the bottom (mode 0) or at the parsed offset plus dx and dy, and shows the first line.
 * showText updates the text, the head and the frame scale for the current item, then arms a timer
 * that advances showIndex. After the last item, finish cancels the timers and destroys all three
 * elements. effectType selects the text entry animation and, for types 2 and 3, adds extra tweens.
 */
package com.wx.desktop.renderdesignconfig.scene.content

import logging.Logger
import app.util.StringUtil
import com.misadex.ipspace.wallpaper.SceneManager
import com.misadex.ipspace.wallpaper.engine.element.XImageElement
import com.misadex.ipspace.wallpaper.engine.element.XTextElement
import com.oplus.renderdesign.element.TextElement
import com.wx.desktop.renderdesignconfig.scene.Utils
import com.wx.desktop.renderdesignconfig.scene.Utils.Point2F

class ContentDialogueX(
    private val sceneManager: SceneManager,
    private val sContent: String,
    dx: Float,
    dy: Float,
    offsetPos: String,
    private var mode: Int,
    private var effectType: Int,
) {
//    0	没有动画
//    1	内容是一个字不断立入
//    2	淡入
//    3	上浮
    private var textElement: XTextElement? = null
    private var headElement: XImageElement? = null
    private var showIndex = 0
    private var offsetPosition: Point2F? = null
    private var layer: Float = 0.0f
    private var textAnimId: Int = 0
    private var frameAnimId: Int = 0
    private var finished = false
    val TAG = "ContentDialogueX"
    //用于存放播放参数
    private var items = ArrayList<HeadTimedText>()


    private val bubbleWidth: Int = 146//对话框留出的宽边宽度
    /**
     * Shift applied to the text and the head when the current line has a head image.
     */
    private val textOffset: Int = 41

    private var frameElement: XImageElement? = null

    private var fontSize: Int = 0
    private var textColor: Int = 0



    init {


        parseItems()
        offsetPosition = Utils.parsePoint(offsetPos)
        layer = 3f

        // Mode 0 discards the parsed offset for a bottom-centre spot, e.g. designHeight 2400 gives
        // y = -1200 + 357 = -843. Other modes add dx and dy to the parsed offset.
        if (mode == 0) {
            // 底部的文本
            offsetPosition?.x = 0f
            offsetPosition?.y = -sceneManager.designHeight / 2 + 357f
            fontSize = 65
            textColor = 0x00000000
            if (frameElement == null) {

                frameElement = XImageElement(sceneManager, "frame.png", offsetPosition!!.x, offsetPosition!!.y, layer)

            }
        } else {

            offsetPosition?.x = offsetPosition?.x!! + dx;
            offsetPosition?.y = offsetPosition?.y!! + dy;

            fontSize = 45
            textColor = 0x00000000
            if (frameElement == null) {
                frameElement = XImageElement(sceneManager, "bigdialogue.png", offsetPosition!!.x, offsetPosition!!.y, layer)


            }
        }
        showText()
    }

    /**
     * An empty source leaves any existing head unchanged. headX puts the head at the bubble's left
     * edge: textWidth 300 gives -(300 + 146) / 2 + 41 = -182. Its y is set only on creation, at
     * the frame y plus 10.
     */
    private fun showHead(headSrc: String, textWidth: Float) {
        if (StringUtil.isEmpty(headSrc)) {
            return
        }
        var headX = -(textWidth + bubbleWidth) / 2 + textOffset;
        if (null == headElement) {
            headElement = XImageElement(sceneManager, Utils.getContentPath(headSrc), headX, offsetPosition!!.y + 10, layer)
        } else {
            headElement!!.setPath(Utils.getContentPath(headSrc))
            headElement?.setPosition(headX, headElement!!.y);
        }
    }

    /**
     * Items have the form text;seconds;head, with the last two optional: "Hi;2.5;a.png|Bye" gives
     * Hi for 2500 ms with head a.png, then Bye for the 3000 ms default with no head.
     */
    private fun parseItems() {
        val gestSubs = sContent.split("|")
        for (i in gestSubs.indices) {
            val gestSub = gestSubs[i]
            val gestParams = gestSub.split(";")

            // 获取text定制的播放时间
            var showTime = 3_000L
            if (gestParams.size > 1) {
                showTime = (gestParams[1].toFloat() * 1000).toLong();
            }

            // 捕获头像资源路径
            var headSrc = ""
            if (gestParams.size > 2) {
                headSrc = gestParams[2];
            }

            items.add(HeadTimedText(gestParams[0], showTime, headSrc))
        }
    }

    /**
     * Logs and returns if showIndex is past the end. The text element is built once and afterwards
     * only gets new text. Mode 0 re-applies the head offset to x for every line, while the bubble
     * mode applies it only at creation.
     */
    private fun showText() {
        if (showIndex >= items.size) {
            Logger.e(TAG, "showIndex > showParamList.size:$showIndex,${items.size}")
            return
        }
        val showParam = items[showIndex]

        var offset = if (StringUtil.isEmpty(showParam.headSrc)) 0 else textOffset;

        if (textElement == null) {
            if (mode == 0) {
                // 底部的文本
                textElement = XTextElement(
                    sceneManager,
                    showParam.txt,
                    sceneManager.screenWidth,
                    offsetPosition!!.x + offset,
                    offsetPosition!!.y - 53,
                    layer,
                    textColor,
                    fontSize,
                    object : TextElement.TextMeasureListener {
                        override fun onTextMeasured(width: Float, height: Float) {
                            Logger.d(TAG, "ContentDialogueX onTextSizeCalculated=$width,,$height")

                        }
                    })
                textElement?.baseElement?.setAlignment(1)
            } else {
                // 气泡的文本
                textElement = XTextElement(
                    sceneManager,
                    showParam.txt,
                    500,
                    offsetPosition!!.x,
                    offsetPosition!!.y - 30,
                    3f,
                    textColor,
                    fontSize
                )

            }
            textElement?.playAnimation(effectType)

            textElement?.setPosition(offsetPosition!!.x + offset, textElement!!.y)
        } else {
            textElement?.setText(showParam.txt, true)
            if (mode == 0) {
                textElement?.setPosition(offsetPosition!!.x + offset, textElement!!.y)
            }
        }

        // The measured width sets both the head position and the frame's horizontal scale
        // (labelWidth + 146) / 1002, so a width of 300 gives 446 / 1002, about 0.45.
        var labelWidth = sceneManager.measureText(showParam.txt, fontSize.toFloat());
        //换头像资源
        showHead(showParam.headSrc, labelWidth)
        // 按文本宽度缩放气泡
        frameElement?.setScale((labelWidth + bubbleWidth) / 1002, 1f)

        // 补播放动画
        when (effectType) {
            // Runs for every line, while playAnimation runs only when the text element is first
            // created.
            0 -> {
                // 不播放动画
            }
            1 -> {
                // 字一个一个出来
            }
            2 -> {
                // 淡入
                frameElement?.tweenAlpha(0f,1f,200)
                headElement?.tweenAlpha(0f,1f,200)
            }
            3 -> {
                // 上浮
                frameElement?.tweenPos(0f,1f,200)
                headElement?.tweenAlpha(0f,1f,200)
            }
        }

        // 开始倒数计时，结束后播放下一条内容
        textAnimId = sceneManager.gameTimer.addRepeatableTimer(items[showIndex].duration, false) {
            // Fires when the current line's duration ends, showing the next item or finishing
            // after the last one.
            showIndex++
            Logger.d(TAG, "播放完文本下一条：$showIndex,${items.size}")
            if (showIndex >= items.size) {
                finish()
                return@addRepeatableTimer
            } else {
                showText()
            }
        }
    }


    /**
     * Both timer ids are removed before the elements are destroyed, so a pending line timer cannot
     * call showText afterwards.
     */
    fun finish() {
        finished = true
        sceneManager.gameTimer.removeTimer(frameAnimId)
        sceneManager.gameTimer.removeTimer(textAnimId)
        frameElement?.destroy()
        headElement?.destroy()
        textElement?.destroy()
    }

    /**
     * duration is in milliseconds; headSrc is empty for lines without a head.
     */
    class HeadTimedText(val txt: String, val duration: Long, val headSrc: String) {

    }
}
