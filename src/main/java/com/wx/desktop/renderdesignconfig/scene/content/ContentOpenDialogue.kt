/*
 * Shows a timed dialogue bubble, a frame image with text, using the scene's game timer. The
 * constructor schedules a delay timer. When it fires, showContent builds the elements and a second
 * timer is scheduled. When the second timer fires, the bubble removes itself from dialogueManager
 * and disposes. dispose cancels both timers and destroys the elements. Because of the disposed
 * flag, any later call does nothing.
 */
package com.wx.desktop.renderdesignconfig.scene.content

import android.view.animation.DecelerateInterpolator
import com.misadex.ipspace.wallpaper.SceneManager
import com.misadex.ipspace.wallpaper.engine.element.XImageElement
import com.misadex.ipspace.wallpaper.engine.element.XTextElement
import com.wx.desktop.renderdesignconfig.ini.bean.IniDialogueFrame
import com.wx.desktop.renderdesignconfig.ini.bean.IniOpenDialogue
import com.wx.desktop.renderdesignconfig.scene.OpenDialogueManager
import com.wx.desktop.renderdesignconfig.scene.ResManager
import logging.Logger3

class ContentOpenDialogue(
    val sceneManager: SceneManager,
    val dialogueManager: OpenDialogueManager,
    val ini: IniOpenDialogue
) {

    private var frameElement: XImageElement? = null
    private var textElement:XTextElement? = null
    private var delayTimerId = 0
    private var lifeTimerId = 0
    private var disposed = false


    /**cn
     * 创建一个浮层对象，创建后，自动管理对象状态，适时开启销毁
     *
     * @param sceneManager 场景管理器
     */
    private val textSize = 48

    init {
        // The life timer is only scheduled inside this callback, so lifeTime counts from when the
        // bubble appears.
        delayTimerId = sceneManager.gameTimer.addRepeatableTimer(ini.delayTime.toLong(), false) {
            showContent()

            lifeTimerId = sceneManager.gameTimer.addRepeatableTimer(ini.lifeTime.toLong(), false) {
                Logger3.d("scene", "open dialogue delete ${ini.dialogueID},${ini.order}")
                dialogueManager.removeDialogue(this@ContentOpenDialogue)
                dispose()
            }
        }
    }

    /**cn
     * 销毁浮层对象
     */
    fun dispose() {
        // The disposed guard makes repeated calls, from the life timer or from outside, harmless.
        if (disposed) return

        disposed = true

        sceneManager.gameTimer.removeTimer(delayTimerId)
        sceneManager.gameTimer.removeTimer(lifeTimerId)

        frameElement?.destroy()
        textElement?.destroy()
        frameElement = null
        textElement = null
    }

    fun showContent() {
        Logger3.d("scene", "open content:" + ini.text)
        // If no frame config exists for frameType, nothing is shown. The life timer is still
        // scheduled afterwards and later removes the bubble.
        val resInfo = ResManager.getIniUtil()?.getByInt(ini.frameType, IniDialogueFrame::class.java)
            ?: return
        frameElement = XImageElement(
            sceneManager,
            resInfo.frameRes!!,
            ini.posX.toFloat() ,
            ini.posY.toFloat() ,
            2f
        )

        //文本
        val text = ini.text

        // The text width is textSize * 9 = 432. Its position is the bubble position plus the frame
        // config's text offsets.
        textElement = XTextElement(
            sceneManager,
            text,
            textSize * 9,
            ini.posX + resInfo.textOffsetX ,
            ini.posY + resInfo.textOffsetY ,
            3f,
            0x000000,
            textSize
        )
        // With appearType 3, frame and text both start at scale 1.2 and ease down to 1 over 200
        // with a decelerating curve.
        if (ini.appearType == 3) {
            frameElement?.setScale(1.2f, 1.2f)
            frameElement?.tweenScale(
                1f,
                1f,
                200,
                DecelerateInterpolator()
            )

            textElement?.setScale(1.2f, 1.2f)
            textElement?.tweenScale(
                1f,
                1f,
                200,
                DecelerateInterpolator()
            )


        }

    }
}
