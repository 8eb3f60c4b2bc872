/*
 * Shows one dialogue entry from an IniSceneDialogue as a timed series of text lines over a frame
 * image. init copies the ini fields into iniCommon. After an optional random delay it runs
 * createElement, which parses the lines, lays out the bottom style (type 0) or the bubble style,
 * and calls showText. Each line arms a timer for the next one, and after the last line
 * deadAnimation fades or removes the content. destroy cancels the pending timer and also destroys
 * the frame, which this class creates and holds.
 */
package com.wx.desktop.renderdesignconfig.scene.content

import app.scene.animator.AnimatorTargetAdapter
import app.util.StringUtil
import com.misadex.ipspace.wallpaper.SceneManager
import com.misadex.ipspace.wallpaper.engine.element.XImageElement
import com.misadex.ipspace.wallpaper.engine.element.XTextElement
import com.oplus.renderdesign.animator.BaseAnimator
import com.oplus.renderdesign.element.ImageElement
import com.oplus.renderdesign.element.TextElement
import com.wx.desktop.renderdesignconfig.ini.bean.IniSceneDialogue
import com.wx.desktop.renderdesignconfig.scene.Utils
import com.wx.desktop.renderdesignconfig.scene.Utils.Point2F
import com.wx.desktop.renderdesignconfig.scene.constant.ContentResType

class ContentDialogue : ContentBase<TextElement, XTextElement> {

    /**
     * Assigned in the constructor before init runs, since loadIniParams and createElement read it.
     */
    private var ini: IniSceneDialogue
    private var currentIndex: Int = 0
    private var offsetPosition: Point2F? = null
    private var layer: Float = 0.0f
    /**
     * Lines of the one text option picked by parseTexts, with their durations in milliseconds.
     */
    private var textList = ArrayList<TimedText>()
    private var animId: Int = 0

    private var frameElement: XImageElement? = null

    private var fontSize: Int = 0
    private var textColor: Int = 0

    constructor(
        sceneManager: SceneManager,
        ini: IniSceneDialogue,
        key: String
    ) : super(
        sceneManager,
        key
    ) {
        this.ini = ini
        init()
    }

    override fun loadIniParams() {
        iniCommon.id = ini.iD
        iniCommon.contentType = ContentResType.DIALOGUE.value
        iniCommon.deadDisappearParam = ini.deadDisappearParam
        iniCommon.delayTime = ini.delayTime
        iniCommon.appearParam = ini.appearParam
        iniCommon.layer = ini.layer
    }

    /**
     * Picks one of the non-empty text1..text3 at random and splits it on '|' into text,seconds
     * segments: "Hi,1.5|Bye,2" gives Hi for 1500 ms, then Bye for 2000 ms. If all three are empty,
     * textList stays empty.
     */
    private fun parseTexts() {
        val gestresList = ArrayList<String>()
        if (!StringUtil.isEmpty(ini.text1)) {
            gestresList.add(ini.text1)
        }
        if (!StringUtil.isEmpty(ini.text2)) {
            gestresList.add(ini.text2)
        }
        if (!StringUtil.isEmpty(ini.text3)) {
            gestresList.add(ini.text3)
        }

        if (gestresList.size > 0) {
            val gest = gestresList[Utils.randomInt(0, gestresList.size - 1)]
            val gestSubs = gest.split("|")
            for (i in gestSubs.indices) {
                val gestSub = gestSubs[i]
                val gestParams = gestSub.split(",")
                textList.add(TimedText(gestParams[0], (gestParams[1].toFloat() * 1000).toLong()))
            }
        }
    }

    /**
     * Needs an entry at currentIndex. The first call builds the text element and plays animation
     * 1; later calls only replace its text. Each call arms a timer for the line's duration that
     * shows the next line or, after the last one, runs deadAnimation.
     */
    private fun showText() {
        if (element == null) {
            if (ini.type == 0) {
                // 底部的文本
                element = XTextElement(
                    sceneManager,
                    textList[currentIndex].txt,
                    sceneManager.screenWidth,
                    offsetPosition!!.x,
                    offsetPosition!!.y,
                    layer,
                    textColor,
                    fontSize
                )
                element?.baseElement?.setAlignment(1)
            } else {
                element = XTextElement(
                    sceneManager,
                    textList[currentIndex].txt,
                    500,
                    offsetPosition!!.x,
                    offsetPosition!!.y,
                    ini.layer / 1000f,
                    textColor,
                    fontSize
                )
            }
            element?.playAnimation(1)

        } else {
            element?.setText(textList[currentIndex].txt, true);

        }
        // Kept so destroy can cancel the pending line change.
        animId = sceneManager.gameTimer.addRepeatableTimer(textList[currentIndex].duration, false) {
            currentIndex++
            if (currentIndex >= textList.size) {
                deadAnimation()
            } else {
                showText()
            }
        }
    }

    /**
     * Runs once, either directly or from the delay timer set in init. Type 0 replaces the parsed
     * offset with a fixed bottom position, e.g. designHeight 2400 gives y = -1200 + 300 = -900.
     * The first line is shown at once, without waiting for the frame image to decode.
     */
    override fun createElement() {
        parseTexts()
        offsetPosition = Utils.parsePoint(ini.offsetPos)
        layer = ini.layer / 1000f
        if (ini.type == 0) {
            // 底部的文本
            offsetPosition?.x = 0f
            offsetPosition?.y = -sceneManager.designHeight / 2 + 300f
            fontSize = 80
            textColor = 0xffffff
            if (frameElement == null) {
                frameElement = XImageElement(sceneManager, "frame.png", offsetPosition!!.x, offsetPosition!!.y, layer)
            }
        } else {
            fontSize = 45
            textColor = 0x000000
            if (frameElement == null) {
                frameElement = XImageElement(sceneManager, "bigdialogue.png", offsetPosition!!.x, offsetPosition!!.y, layer)
            }
        }
        frameElement?.setListenerLoadFinish(object : ImageElement.OnResourceDecodedListener {
            override fun onResourceDecodedListener() {
                start()
            }
        })
        showText()
    }


    override fun start() {

    }

   /**
    * deadDisappearParam is read as type,milliseconds. Type 2 fades the text and the frame to zero
    * alpha, e.g. "2,500" fades over 500 ms, and marks the content dead when the text fade ends. An
    * empty parameter or any other type marks it dead at once.
    */
   override fun deadAnimation() {
        if (StringUtil.isEmpty(iniCommon.deadDisappearParam)) {
            markDead(false)
            return
        }
        val deadList = iniCommon.deadDisappearParam.split(",")
        val showType = deadList[0].toInt()
        if (showType == 2) {
            element?.tweenAlpha(
                element!!.alpha, 0f, deadList[1].toInt(),
                null, object : AnimatorTargetAdapter() {
                    override fun onAnimatorEnd(animator: BaseAnimator) {
                        markDead(false)
                    }
                }
            )
            frameElement?.tweenAlpha(frameElement!!.alpha, 0f, deadList[1].toInt())
        } else {
            markDead(false)
        }
    }

    /**
     * The line timer is removed first so it cannot fire on a torn-down element. The frame is a
     * separate field of this class and is destroyed explicitly here.
     */
    override fun destroy(force: Boolean) {
        sceneManager.gameTimer.removeTimer(animId)
        super.destroy(force)
       frameElement?.destroy()
    }

    /**
     * Called from the constructor. A positive delay drawn from delayTime defers createElement
     * through a timer whose id is kept in timerCreateID; zero or less creates the element at once.
     */
    override fun init() {
        loadIniParams()
        deadParam = DeadParam(iniCommon.deadParam)
        val createDelay = Utils.randomFromRange(iniCommon.delayTime)
        if (createDelay > 0) {
            timerCreateID = sceneManager.gameTimer.addRepeatableTimer(createDelay.toLong(), false){
                createElement()
            }
        } else {
            createElement()
        }
    }

    class TimedText(val txt: String, val duration: Long)
}
