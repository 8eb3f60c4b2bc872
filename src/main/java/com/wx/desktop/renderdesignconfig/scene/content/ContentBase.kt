/*
 * Shared lifecycle for a scene content item that wraps one engine element. init() loads the
 * subclass's config into iniCommon and parses the death rule, then creates the element either now
 * or after a random delay. start() arms a death timer for TIME deaths and applies the move, scale
 * and appear tweens in that order. Death goes through deadAnimation, which either fades out or
 * destroys at once. destroy() marks the item dead, cancels its timers, hides it, posts a
 * content-dead event and destroys the element. Subclasses supply loadIniParams and createElement
 * and must call start() themselves.
 */
package com.wx.desktop.renderdesignconfig.scene.content

import app.scene.animator.AnimatorTargetAdapter
import app.util.StringUtil
import com.misadex.ipspace.wallpaper.SceneManager
import com.misadex.ipspace.wallpaper.engine.element.XElement
import com.misadex.ipspace.wallpaper.event.bean.TriggerMsgObject
import com.oplus.renderdesign.animator.BaseAnimator
import com.oplus.renderdesign.element.BaseElement
import com.wx.desktop.renderdesignconfig.scene.constant.DeadType
import com.wx.desktop.renderdesignconfig.scene.constant.MoveType
import com.wx.desktop.renderdesignconfig.scene.Utils
import event.SceneEvent
import event.EventKeys
import logging.Logger

open class ContentBase<A : BaseElement, T : XElement<A>>(val sceneManager:SceneManager, val key:String) {

    var element: T? = null
    /**
     * Filled by subclasses in loadIniParams; string fields left empty switch off the matching
     * appear, scale or fade effect.
     */
    val iniCommon = IniParam()
    /**
     * Milliseconds of the LINE move; applyScale reuses it as its tween length, so it stays 0 when
     * no LINE move ran.
     */
    private var moveTime = 0
    private var isAtlas = false
    var isMoveEnd = false
    var deadParam: DeadParam? = null
    /**
     * Timer ids; 0 means no timer was added, and markDead only removes ids above 0.
     */
    var timerCreateID = 0
    private var timerDeadID = 0
    private var bDead = false
    var playNum = 0
    /**
     * Move must run before scale because it sets moveTime, which the scale tween reads.
     */
    private fun run(){
        applyMove()
        applyScale()
        applyAppear()
    }

    // 入场
    private fun applyAppear():Boolean {
        if (StringUtil.isEmpty(iniCommon.appearParam)) {
            return false
        }
        // appearParam is "type,startAlpha,seconds", e.g. "2,0,1.5" fades from alpha 0 to 1 over
        // 1500 ms; any other type does nothing and returns false.
        val arraySplit = iniCommon.appearParam.split(",")
        val type = arraySplit[0].toInt()
        when (type) {
            //渐显
            2 -> {
                element?.let {  element ->
                    element.tweenAlpha(
                        arraySplit[1].toFloat(),
                        1f,
                        (arraySplit[2].toFloat() * 1000).toInt()
                    )
                }
                return true
            }
        }
        return false
    }

    private fun applyMove() {
        val move = MoveType.fromValue(iniCommon.moveType)
        when (move) {
            MoveType.LINE -> {
                // moveParam is "point;seconds", e.g. seconds 0.5 gives a 500 ms move to the parsed
                // point.
                val arraySplit = iniCommon.moveParam.split(";")

                val target = Utils.parsePoint(arraySplit[0])
                moveTime = (arraySplit[1].toFloat() * 1000).toInt()
                element?.let {  element ->
                    element.tweenPos(
                        target.x,
                        target.y,
                        moveTime,
                        null,
                        object : AnimatorTargetAdapter() {
                            // Reaching the target flags isMoveEnd and lets onDeadCheck start the
                            // death of MOVEEND or PLAYNUM items.
                            override fun onAnimatorEnd(animator: BaseAnimator) {
                                isMoveEnd = true
                                onDeadCheck()
                            }
                        })}

            }
            else -> {}
        }
    }

    // 缩放设置
    private fun applyScale() {
        if (StringUtil.isEmpty(iniCommon.scaleParam)) {
            return
        }

        // scaleParam is "type,scale[,endScale]": type 1 sets a uniform scale, while type 2 sets it
        // and then tweens to endScale over moveTime, e.g. "2,0.5,1" grows from 0.5 to 1.
        val arraySplit = iniCommon.scaleParam.split(",")
        val type = arraySplit[0].toInt()
        when (type) {
            // 直接设置
            1 -> {
                val scale = arraySplit[1].toFloat()
                element?.setScale(scale,scale)
            }

            // 缩放但持续时间
            2 -> {
                val scale = arraySplit[1].toFloat()
                val scaleAnd = arraySplit[2].toFloat()
                element?.setScale(scale,scale)

                element?.let {  element ->
                    element.tweenScale(scaleAnd, scaleAnd, moveTime)
                }
            }

            else -> {}
        }
    }

    open fun markDead(bForce:Boolean){
        Logger.instance.i("ContentBase", "dead() called with: bForce = $bForce, this=$this")
        // bForce is only logged; the dead flag is set before timers are removed and the element is
        // hidden.
        bDead = true
        if (timerCreateID > 0) {
            sceneManager.gameTimer.removeTimer(timerCreateID)
        }

        if (timerDeadID > 0) {
            sceneManager.gameTimer.removeTimer(timerDeadID)
        }

        // Hidden at once, before destroy releases the element.
        element?.setVisible(false)

        sceneManager.sceneState.post(SceneEvent(EventKeys.contentDeadKey(), this))
    }

    open fun deadAnimation(){
        if (StringUtil.isEmpty(iniCommon.deadDisappearParam)) {
            Logger.instance.d("ContentBase", "deadAnimation: destroy empty deadDisappearParam")
            destroy()
            return
        }

        // deadDisappearParam is "type,duration": type 2 fades from the current alpha to 0 over the
        // duration from parseScaledInt and destroys at the end; any other type destroys
        // immediately.
        val arraySplit = iniCommon.deadDisappearParam.split(",")
        val type = arraySplit[0].toInt()
        when (type) {
            // 渐隐消失
            2 -> {

                Logger.instance.d("ContentBase", "deadAnimation: tweenAlpha ${(element?.getResourceName())}")
                element?.let { element ->
                    element.tweenAlpha(
                        element.alpha,
                        0f,
                        Utils.parseScaledInt(arraySplit[1]),
                        null,
                        object : AnimatorTargetAdapter() {
                            override fun onAnimatorEnd(animator: BaseAnimator) {
                                Logger.instance.d("ContentBase", "deadAnimation: tweenAlpha onAnimatorEnd: 渐隐消失 destroy")
                                destroy()
                            }
                        })
                }
            }

            else -> {
                destroy()
            }
        }
    }

    open fun onDeadCheck(){
        // TIME deaths are driven by the timer armed in start(), so they are ignored here, as are
        // NONE and a null deadParam.
        val type = deadParam?.type
        when (type) {
            DeadType.PLAYNUM,
            DeadType.MOVEEND -> deadAnimation()
            DeadType.TIME -> {}
            else -> {}
        }
    }

    /**
     * markDead runs first so that the timers are cancelled and the dead event is posted before the
     * element is destroyed.
     */
    open fun destroy(bForce:Boolean = false){
        markDead(bForce)
        element?.destroy()
    }

    open fun onTrigger(msg: TriggerMsgObject){

    }

    open fun createElement(){

    }

    open fun init(){
        loadIniParams()

        // Parsed before creation so start() can read the death type and delay.
        deadParam= DeadParam(iniCommon.deadParam)
        // 创建前延迟时间
        val nDelayTime = Utils.randomFromRange(iniCommon.delayTime)
        if (nDelayTime > 0) {
            //延迟创建图片对象
            timerCreateID = sceneManager.gameTimer.addRepeatableTimer(nDelayTime.toLong(), false) { createElement() }
        } else {
            createElement()
        }
    }

    open fun loadIniParams(){

    }

    open fun start() {
        if (deadParam?.type == DeadType.TIME) {
            // deadParam.delayTime is the random value DeadParam drew from its range when it was
            // built.
            timerDeadID = sceneManager.gameTimer.addRepeatableTimer(deadParam!!.delayTime.toLong(), false) {
                deadAnimation()
            }
        }

        run()
    }

    override fun toString(): String {
        return "ContentBase(sKey='$key', element=$element, iniCommon=$iniCommon, moveTime=$moveTime, isAtlas=$isAtlas, isMoveEnd=$isMoveEnd, deadParam=$deadParam, timerCreateID=$timerCreateID, timerDeadID=$timerDeadID, bDead=$bDead, playNum=$playNum)"
    }

    class IniParam{
        var id:Int =0
        var contentType:Int = 0
        var deadDisappearParam:String =""
        var deadParam:String = ""
        var pos:String = ""
        var moveParam:String = ""
        var moveType =0
        var scaleParam:String =""
        var delayTime:String =""
        var appearParam:String =""
        var layer=0

        override fun toString(): String {
            return "IniParam(id=$id, contentType=$contentType, deadDisappearParam='$deadDisappearParam', deadParam='$deadParam', pos='$pos', moveParam='$moveParam', moveType=$moveType, scaleParam='$scaleParam', delayTime='$delayTime', appearParam='$appearParam', layer=$layer)"
        }
    }

    /**
     * Parses "type,min,max": PLAYNUM draws playNum and TIME draws delayTime from randomInt(min,
     * max), while an empty string leaves the type NONE with both values 0.
     */
    class DeadParam(s:String){
        var type:DeadType
        var playNum = 0 // 当死亡类型为 DEADTYPE_PLAYNUM 时有效
        var delayTime = 0 // 如果设置了时间消失

        init {
            type = DeadType.NONE
            if (!StringUtil.isEmpty(s)) {
                val arraySplit = s.split(",")
                type = DeadType.fromValue(arraySplit[0].toInt())
                when (type) {
                    DeadType.PLAYNUM -> {
                        playNum = Utils.randomInt(arraySplit[1].toInt(), arraySplit[2].toInt())
                    }

                    DeadType.TIME -> {
                        delayTime = Utils.randomInt(arraySplit[1].toInt(), arraySplit[2].toInt())
                    }

                    else -> {}
                }
            }
        }

        override fun toString(): String {
            return "DeadParam(type=$type, playNum=$playNum, delayTime=$delayTime)"
        }
    }
}
