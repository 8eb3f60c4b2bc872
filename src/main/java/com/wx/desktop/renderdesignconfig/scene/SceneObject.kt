/*
 * Holds one configured scene. initScene fades in, loads the scene's content rows grouped by charge
 * status, and arms an exit rule parsed from the config string. Trigger messages go only to content
 * groups whose status is NONE or equals chargeStatus. An exit rule posts SCENE_AUTO_EXIT either
 * when a chosen content dies or when a timer fires. destroyAnimation fades out, then destroys all
 * content and posts SCENE_EXIT_END. The isPlayingExit and isDestroy flags stop the exit path from
 * running twice or acting after teardown.
 */
package com.wx.desktop.renderdesignconfig.scene

import app.scene.animator.AnimatorTargetAdapter
import com.misadex.ipspace.wallpaper.SceneManager
import com.misadex.ipspace.wallpaper.event.bean.TriggerMsgObject
import com.oplus.renderdesign.animator.BaseAnimator
import com.wx.desktop.renderdesignconfig.ini.bean.IniScene
import com.wx.desktop.renderdesignconfig.ini.bean.IniSceneContent
import com.wx.desktop.renderdesignconfig.scene.constant.ChargeSceneStatus
import com.wx.desktop.renderdesignconfig.scene.constant.SceneType
import com.wx.desktop.renderdesignconfig.scene.content.ContentBase
import event.SceneEvent
import event.SceneEventListener
import event.EventKeys
import logging.Logger
import app.util.StringUtil

/**
 * 场景对象,管理创建场景，销毁场景，更新场景触发的所有操作等
 * 一个场景具有多个内容的触发，内容按充电状态分组
 */
open class SceneObject(val sceneManager: SceneManager, val iniScene: IniScene, val isChargeStart: Boolean = false) {
    companion object {
        /**
         * This lives in the companion, so the listener lambda passes the owning scene in
         * explicitly. It posts SCENE_AUTO_EXIT only when exitType is 1 and the dead content
         * matches both the configured type and ID. For example, exitCondition "1,3,42" needs
         * content type 3 and id 42.
         */
        private fun listenerContentDead(sceneObject: SceneObject, event: SceneEvent) {
            Logger.i("SceneObject", "listenerContentDead called this=$sceneObject")

            // The event payload is cast without a check, so a CONTENT_DEAD payload of another type
            // throws ClassCastException.
            val contentBase = event.data as ContentBase<*, *>
            Logger.d(
                "SceneObject",
                "exitType=${sceneObject.exitType}, exitContentID:${sceneObject.exitContentID},  exitContentType=${sceneObject.exitContentType}"
            )

            if (sceneObject.exitType == 1 &&
                contentBase.iniCommon.id == sceneObject.exitContentID &&
                contentBase.iniCommon.contentType == sceneObject.exitContentType
            ) {
                Logger.i("SceneObject", "listenerContentDead called send SCENE_AUTO_EXIT")
                sceneObject.sceneManager.sceneState.post(
                    SceneEvent(
                        EventKeys.SCENE_AUTO_EXIT,
                        sceneObject
                    )
                )
            }
        }
    }

    // 场景下的所有内容，充电状态->内容列表
    val sceneContentMap = mutableMapOf<ChargeSceneStatus, ArrayList<SceneContent>>()

    // 退出类型：1 指定内容播放完后退出，2 进入场景一段时间后退出
    var exitType = 0
        private set

    // 内容ID及类型，用于退出场景
    private var exitContentType = 0
    private var exitContentID = 0

    // 创建场景的时间
    private var createTime = 0L
    /**
     * This is taken from the scene manager's scene. When it is null, destroyAnimation skips the
     * fade and tears down at once.
     */
    private var changeEffect: ChangeEffect? = null
    /**
     * Guards destroyAnimation against re-entry. destroy resets it to false.
     */
    var isPlayingExit = false
        private set

    // 类型
    var sceneType: SceneType = SceneType.NONE
        private set

    // 当前充电状态
    var chargeStatus = ChargeSceneStatus.NONE

    // 退出计时器ID
    private var exitTimerID = 0
    /**
     * Set by destroy and read by the fade-out end callback, so a late animation callback does
     * nothing after teardown.
     */
    var isDestroy = false
        private set
    /**
     * The same instance is registered in initScene and removed in destroy; a new lambda would not
     * match on removal.
     */
    private val contentDeadListener: SceneEventListener =
        SceneEventListener { event -> listenerContentDead(this@SceneObject, event) }

    init {
        Logger.d("SceneObject", "加载场景==${iniScene.sceneID}")

        sceneType = SceneType.fromValue(iniScene.sceneType)

        // createTime is private and only read in toString.
        this.createTime = System.currentTimeMillis()
        this.changeEffect = sceneManager.scene?.changeEffect
    }


    fun checkTrigger(msg: TriggerMsgObject) {
        Logger.i("SceneObject", "checkTrigger")

        // The NONE list always receives messages. With chargeStatus set to some status S, the NONE
        // list and the S list are checked and every other list is skipped.
        sceneContentMap.forEach { (k, v) ->
            Logger.d("SceneObject", "checkTrigger: k=$k")
            //只有充电状态和当前一致，或者充电状态为none才会触发
            if (k == ChargeSceneStatus.NONE || k == this.chargeStatus) {
                Logger.d("SceneObject", "checkTrigger: k=$k, size=${v.size}")
                v.forEach { sceneContent ->
                    Logger.d("SceneObject", "checkTrigger: k=$k, sceneContent=$sceneContent")
                    sceneContent.checkTrigger(msg)
                }
            }
        }
    }


    open fun destroy(immediately: Boolean = false) {
        Logger.d("SceneObject", "destroy 场景销毁：sceneID=${iniScene.sceneID}")
        // Flags are set before listeners and timers are removed. The exact contentDeadListener
        // instance is removed. Every content is then destroyed with the given immediately flag,
        // and the map is emptied, so a second call finds no contents to destroy.
        isDestroy = true
        isPlayingExit = false

        sceneManager.sceneState.removeListener(EventKeys.CONTENT_DEAD, contentDeadListener)
        sceneManager.gameTimer.removeTimer(exitTimerID)

        sceneContentMap.forEach { (k, v) ->
            v.forEach { sceneContent ->
                sceneContent.destroy(immediately)
            }
        }
        sceneContentMap.clear()
    }


    /**
     * Payload of SCENE_EXIT_END. toString prints isAutoExit under the label isAuto.
     */
    data class ExitAnimationEndParam(private val scene: IniScene, val isAutoExit: Boolean) {
        override fun toString(): String {
            return "ExitAnimationEndParam(scene=$scene, isAuto=$isAutoExit)"
        }
    }

    fun destroyAnimation(isAutoExit: Boolean = false) {
        Logger.i("SceneObject", "destroyAnimation isAutoExit = $isAutoExit, isPlayingExit=$isPlayingExit")
        // Only the first call per exit proceeds. It stamps the scene's last play time, then tears
        // down at once without a change effect, or after the fade-out ends with one. Both paths
        // call destroy and post SCENE_EXIT_END carrying isAutoExit.
        if (isPlayingExit) {
            return
        }
        // 更新当前场景最后一次播放时间
        sceneManager.scene?.setTimestamp(System.currentTimeMillis())
        isPlayingExit = true

        if (changeEffect == null) {
            destroy()
            sceneManager.sceneState.post(
                SceneEvent(
                    EventKeys.SCENE_EXIT_END,
                    ExitAnimationEndParam(
                        iniScene,
                        isAutoExit
                    )
                )
            )
            return
        }

        changeEffect?.fadeOut(object : AnimatorTargetAdapter() {
            override fun onAnimatorEnd(animator: BaseAnimator) {
                // If destroy ran during the 500 ms fade, for example an immediate destroy, this
                // returns so no second SCENE_EXIT_END is posted.
                if (isDestroy) {
                    Logger.d("SceneObject", "changeEffect.toDisappear onAnimatorEnd  场景已销毁，渐暗动画回调才结束，不再处理")
                    return
                }
                Logger.i("SceneObject", " changeEffect?.toDisappear onAnimatorEnd destroy")
                this@SceneObject.destroy()
                // 通知场景退出
                this@SceneObject.sceneManager.sceneState.post(
                    SceneEvent(
                        EventKeys.SCENE_EXIT_END,
                        ExitAnimationEndParam(
                            iniScene,
                            isAutoExit
                        )
                    )
                )
            }
        })
    }

    /**
     * 初始化场景
     */
    fun initScene() {
        Logger.i("SceneObject", "initScene() called")
        // The fade-in starts with no listener, so nothing waits for it to end.
        changeEffect?.fadeIn()

        // Contents are loaded before any exit rule is armed.
        addDefaultContent()

        // 针对场景设置退出条件
        if (!StringUtil.isEmpty(iniScene.exitCondition)) {
            // The format is comma separated with the type first. Type 1 is followed by content
            // type and content ID. Type 2 is followed by a value passed unchanged as the timer
            // interval, e.g. "2,30000". Missing or non-numeric fields throw.
            val str = iniScene.exitCondition
            val strings = str.split(",")

            exitType = strings[0].toInt()
            if (exitType == 1) {
                Logger.i("SceneObject", "initScene 指定内容播放完")
                exitContentType = strings[1].toInt()
                exitContentID = strings[2].toInt()
                // This listener is removed in destroy.
                sceneManager.sceneState.addListener(EventKeys.CONTENT_DEAD, contentDeadListener)
            } else if (exitType == 2) {
                Logger.i("SceneObject", "initScene 进入场景一段时间")
                // The timer ID is kept so destroy can cancel it. The callback posts
                // SCENE_AUTO_EXIT with this scene.
                exitTimerID = sceneManager.gameTimer.addRepeatableTimer(strings[1].toLong(), false) {
                    Logger.d("SceneObject", "initScene: 进入场景一段时间 send SCENE_AUTO_EXIT")
                    sceneManager.sceneState.post(SceneEvent(EventKeys.SCENE_AUTO_EXIT, this@SceneObject))
                }
            }
        }
    }

    /**
     * Open so subclasses can load more status groups. The base loads only the NONE group.
     */
    open fun addDefaultContent() {
        addSceneContent(ChargeSceneStatus.NONE)
    }

    /**
     * 添加当前场景下指定充电状态的内容数据
     */
    fun addSceneContent(status: ChargeSceneStatus) {
        // Returns without changes when the ini data or its IniSceneContent table is unavailable.
        val iniUtil = ResManager.getIniUtil()
        if (iniUtil == null) {
            Logger.e("SceneObject", "addSceneContent: WTF ERROR ResManager.mIniUtil == null ")
            return
        }
        val iniSceneContents =
            iniUtil.getAll(IniSceneContent::class.java)
        if (iniSceneContents == null) {
            Logger.e(
                "SceneObject",
                "addSceneContent: WTF ERROR getDataMap of IniSceneContent is null "
            )
            return
        }

        var foundScene = false
        // Scans every content row. Rows matching both this scene's ID and the requested status are
        // appended to that status's list, and the list is created on first use. Each call appends
        // anew, so repeating a status adds the same rows again.
        iniSceneContents.forEach { (k, iniContent) ->
            // 需要查找指定场景下的内容信息
            if (iniContent.sceneID == this.iniScene.sceneID) {
                var chargeStatus = ChargeSceneStatus.fromValue(iniContent.chargeStatus)
                //符合对应的充电状态
                if (status == chargeStatus) {
                    if (!sceneContentMap.containsKey(chargeStatus)) {
                        sceneContentMap[chargeStatus] = ArrayList()
                    }

                    Logger.d("SceneObject", "addSceneContent: $iniContent")

                    //添加此充电状态对应的素材
                    sceneContentMap[chargeStatus]?.add(SceneContent(sceneManager, iniContent))
                    foundScene = true
                }
            }
        }

        // This only logs; a status with no rows leaves the map unchanged.
        if (!foundScene) {
            Logger.d("SceneObject", "ChargeSceneStatus: ${status.name} 当前场景没有找到可显示的内容:${this.iniScene.sceneID}")
        }
    }

    override fun toString(): String {
        return "SceneObject(isChargeStart=$isChargeStart, sceneContentMap=$sceneContentMap, exitType=$exitType, exitContentType=$exitContentType, exitContentID=$exitContentID, createTime=$createTime, changeEffect=$changeEffect, isPlayingExit=$isPlayingExit, sceneType=$sceneType, chargeStatus=$chargeStatus, exitTimerID=$exitTimerID, isDestroy=$isDestroy, iniScene=$iniScene)"
    }
}
