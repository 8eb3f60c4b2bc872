/*
 * Drives a charging wallpaper scene through START, LOOP and END states, pairing each state's scene
 * contents with one XVideoElement that plays a preloaded list of clips. addDefaultContent builds
 * that list from iniScene.chargeVideo, creates the element in the scene manager's coroutine scope,
 * and registers an exit condition from iniScene.chargeExitCondition. exitStartStatus moves START
 * to LOOP while the battery still reports charging, playQuickCharge swaps to the quick clip in
 * LOOP, and exitCharge moves to END and queues the end clip. destroy unregisters the listener and
 * timer added at setup.
 */
package com.wx.desktop.renderdesignconfig.scene

import com.misadex.ipspace.wallpaper.SceneManager
import com.misadex.ipspace.wallpaper.engine.element.XVideoElement
import com.oplus.renderdesign.element.VideoElement
import com.wx.desktop.common.bean.ChargeSpeedAction
import com.wx.desktop.common.util.BatteryHelper
import com.wx.desktop.core.util.ContextUtil
import com.wx.desktop.renderdesignconfig.ini.bean.IniScene
import com.wx.desktop.renderdesignconfig.scene.constant.ChargeSceneStatus
import com.wx.desktop.renderdesignconfig.scene.content.ContentBase
import app.util.StringUtil
import event.SceneEvent
import event.SceneEventListener
import event.EventKeys
import logging.Logger3
import kotlinx.coroutines.launch

private const val TAG = "ChargeScene"

class ChargeScene : SceneObject {

    /**
     * 播放结束切换
     */
    private var endSwitched = false

    /**
     * 是否快充
     */
    private var isQuickCharging = false

    /**
     * 监听结束的帧
     */
    private var frameListener: VideoElement.OnFrameAvailableListener? = null

    /**
     * First field of iniScene.chargeExitCondition; stays 0 when that string is empty.
     */
    private var conditionType = 0

    /**
     * For condition type 1, the contentType a dead content must have to end the start state.
     */
    private var conditionParamA = 0

    /**
     * For condition type 1, the content id that must match as well.
     */
    private var conditionParamB = 0

    /**
     * Kept so destroy can remove the repeating exit timer.
     */
    private var exitTimerId = 0

    /**
     * Held so destroy can remove the same listener instance it registered.
     */
    private var contentDeadEventListener: SceneEventListener? = null

    constructor(sceneManager: SceneManager, iniScene: IniScene, isChargeStart: Boolean) : super(
        sceneManager, iniScene, isChargeStart
    )

    private var videoElement: XVideoElement? = null

    /**
     * Asset paths set by paramInit; they stay null when chargeVideo is empty, and the
     * force-unwraps below then throw.
     */
    private var enterVideo: String? = null

    private var loopVideo: String? = null

    private var quickVideo: String? = null

    private var endVideo: String? = null

    private var quickEndVideo: String? = null

    /**
     * Destroys every content registered for the status, then empties the list; does nothing when
     * the status has no list.
     */
    private fun clearContents(chargeSceneStatus: ChargeSceneStatus) {
        val contentList = sceneContentMap[chargeSceneStatus]
        contentList?.let {
            for (content in it) {
                content.destroy()
            }
            contentList.clear()
        }
    }

    private fun exitStartStatus(isStartVideoEnd: Boolean = false) {
        if (isPlayingExit || isDestroy) {
            return
        }
        // isCharge true means charging continues, so the scene enters LOOP; otherwise it goes
        // straight to the end state.
        val isFullCharge = BatteryHelper.getInstance().refreshBatteryInfo(ContextUtil.getContext()).isCharge
        if (isFullCharge) {
            Logger3.d(TAG, "exitStartStatus: isCharge")
            chargeStatus = ChargeSceneStatus.LOOP
            clearContents(ChargeSceneStatus.START)
            addSceneContent(ChargeSceneStatus.LOOP)
            if (isQuickCharge()) {
                isQuickCharging = true
                // Quick charging takes priority; the plain loop clip plays only if the start clip
                // was cut short, while a finished start clip just turns on looping.
                videoElement?.playNext(quickVideo!!, true)
            } else if (!isStartVideoEnd) {
                videoElement?.playNext(loopVideo!!, true)
            } else {
                videoElement?.setLooping(true)
            }
        } else {
            Logger3.d(TAG, "exitStartStatus: 充电结束")
            exitCharge()
        }
    }

    private fun isQuickCharge(): Boolean {
        val batteryInfo = BatteryHelper.getInstance().batteryInfo
        // Reads the cached battery info without refreshing it; null info counts as not quick.
        return if (batteryInfo?.chargeSpeedAction == ChargeSpeedAction.CHARGE_QUICK) {
            true
        } else false
    }

    private fun paramInit() {
        val chargeVideo = iniScene.chargeVideo
        // Expects at least three comma-separated entries: enter, loop, end, then optional quick
        // and quick-end.
        val paramArray = chargeVideo.split(",")
        enterVideo = Utils.getAssetPath(paramArray[0])
        loopVideo = Utils.getAssetPath(paramArray[1])
        endVideo = Utils.getAssetPath(paramArray[2])
        Logger3.d(TAG, "paramInit: enter:$enterVideo, loop=$loopVideo, end=$endVideo")
        quickVideo =
            if (paramArray.size > 3) Utils.getAssetPath(paramArray[3]) else loopVideo
        quickEndVideo =
            if (paramArray.size > 4) Utils.getAssetPath(paramArray[4]) else endVideo
    }

    private fun onStartContentDead(event: SceneEvent) {
        val content = event.data as ContentBase<*, *>
        // Reacts only when type 1 is configured and the dead content matches both contentType and
        // id, e.g. condition "1,3,12" needs contentType 3 and id 12.
        if (conditionType == 1 && content.iniCommon.id == conditionParamB && content.iniCommon.contentType == conditionParamA) {
            Logger3.d(TAG, "sceneInit: listenerStartContentDead exitStartStatus")
            exitStartStatus()
        }
    }

    /**
     * 循环状态下切换播放快充视频
     */
    fun playQuickCharge() {
        Logger3.d(TAG, "turbocharger：" + isPlayingExit + "==" + isDestroy + ".." + chargeStatus)
        val isFullCharge = BatteryHelper.getInstance().refreshBatteryInfo(ContextUtil.getContext()).isCharge
        // Ignored while exiting, destroyed, or no longer charging.
        if (isPlayingExit || isDestroy || !isFullCharge) {
            return
        }
        if (chargeStatus != ChargeSceneStatus.LOOP) {
            return
        }
        Logger3.d(TAG, "快充视频")
        // Reloads the paths before quickVideo is used.
        paramInit()
        isQuickCharging = true
        videoElement?.playNext(quickVideo!!, true)
    }

    fun exitCharge(isCheck: Boolean = false, isStartVideoPlayEnd: Boolean = false) {
        Logger3.i(
            TAG,
            "exitCharge isCheck = $isCheck, isStartVideoPlayEnd = $isStartVideoPlayEnd, $isPlayingExit, $isDestroy, $chargeStatus"
        )
        if (isPlayingExit || isDestroy) {
            return
        }
        // With isCheck, an exit is only taken from LOOP, so a check during START is a no-op.
        if (isCheck && chargeStatus != ChargeSceneStatus.LOOP) {
            return
        }
        Logger3.d(TAG, "exitCharge: destroyContents")
        // START and LOOP contents are both cleared because the exit may come from either state.
        clearContents(ChargeSceneStatus.START)
        clearContents(ChargeSceneStatus.LOOP)
        addSceneContent(ChargeSceneStatus.END)
        // When the start clip has already played to its end, no end clip is queued.
        if (!isStartVideoPlayEnd) {
            if (isQuickCharging) {
                videoElement?.playNext(quickEndVideo!!, false)
                Logger3.d(TAG, "exitCharge: isQuick playNext, and remove: $quickEndVideo")
                // Drops the entry after the end clip so playback stops there; with paths enter,
                // loop, loop, end, end, indexOf finds index 3 and index 4 is removed.
                val index = videoElement?.preloadList?.indexOf(quickEndVideo)
                if (index != null && index > -1) {
                    videoElement?.removeSourceAt(index + 1)
                }
            } else {
                Logger3.d(TAG, "exitCharge: playNext, and remove: $endVideo")
                videoElement?.playNext(endVideo!!, false)
                val index = videoElement?.preloadList?.indexOf(endVideo)
                if (index != null && index > -1) {
                    videoElement?.removeSourceAt(index + 1)
                }
            }
        }
    }

    fun isExiting(): Boolean {
        // True from the moment exitCharge switched to END or an exit animation is playing.
        return chargeStatus == ChargeSceneStatus.END || isPlayingExit
    }

    override fun destroy(force: Boolean) {
        super.destroy(force)
        // Undoes the registrations made in addDefaultContent.
        sceneManager.sceneState.removeListener(EventKeys.contentDeadKey(), contentDeadEventListener)
        sceneManager.gameTimer.removeTimer(exitTimerId)
        videoElement?.destroy()
    }

    override fun addDefaultContent() {
        super.addDefaultContent()
        Logger3.i(TAG, "sceneInit() called")
        frameListener = object : VideoElement.OnFrameAvailableListener {
            override fun onFrameAvailable(index: Int, previousTime: Long, currentTime: Long) {
                // Fires only on the last preloaded clip, with a non-negative time and consecutive
                // frame times at most 500 apart, e.g. 1200 then 1500 gives 300 and triggers the
                // switch.
                if (index == videoElement!!.preloadList.size - 1 && currentTime >= 0 && !endSwitched) {
                    if (currentTime - previousTime <= 500L) {
                        endSwitched = true
                        Logger3.d(TAG, "充电结束切换:$currentTime,$previousTime")
                        destroyAnimation(true)
                    }
                }
            }
        }
        if (isChargeStart) {
            Logger3.d(TAG, "sceneInit: 充电开始进入")
            addSceneContent(ChargeSceneStatus.START)
            chargeStatus = ChargeSceneStatus.START
            if (!StringUtil.isEmpty(iniScene.chargeVideo)) {
                paramInit()
                // Order gives the enter clip index 0, which onCompletion checks.
                val url = listOf(enterVideo!!, loopVideo!!, quickVideo!!, endVideo!!, quickEndVideo!!)
                videoElement = XVideoElement(sceneManager, url, 0f, 0f, 0f, false, true, null, frameListener, object : VideoElement.OnCompletionListener {
                    override fun onCompletion(index: Int) {
                        // Only the end of the enter clip moves the scene to LOOP.
                        if (index == 0) {
                            Logger3.i(TAG, "onCompletion 充电开始结束")
                            exitStartStatus(isStartVideoEnd = false)
                        }
                    }
                })
            }
        } else {
            addSceneContent(ChargeSceneStatus.LOOP)
            chargeStatus = ChargeSceneStatus.LOOP
            if (!StringUtil.isEmpty(iniScene.chargeVideo)) {
                paramInit()
                // Started mid-charge, the list skips the enter clip and the scene begins in LOOP.
                val url = listOf(loopVideo!!, quickVideo!!, endVideo!!, quickEndVideo!!)
                videoElement = XVideoElement(sceneManager, url, 0f, 0f, 0f, true, true, object : VideoElement.OnPreparedListener {
                    override fun onPrepared(size: Int) {
                        // If quick charging is already active when the clips are ready, it jumps
                        // to the quick clip.
                        if (isQuickCharge()) {
                            isQuickCharging = true
                            Logger3.i(TAG, "onPrepared() called isQuickCharge")
                            videoElement?.playNext(quickVideo!!, true)
                        }
                    }
                }, frameListener)
            }
        }
        if (videoElement != null) {
            // Creation runs in the scene manager's coroutine scope instead of inline.
            sceneManager.scope.launch {
                videoElement?.create()
            }
        }
        if (StringUtil.isEmpty(iniScene.chargeExitCondition)) return
        val param = iniScene.chargeExitCondition
        // Format is type then parameters, e.g. "1,contentType,id" for a content-dead condition.
        val paramArray = param.split(",")
        conditionType = paramArray[0].toInt()
        if (conditionType == 1) {
            conditionParamA = paramArray[1].toInt()
            conditionParamB = paramArray[2].toInt()
            contentDeadEventListener = SceneEventListener { event ->
                onStartContentDead(event)
            }
            sceneManager.sceneState.addListener(
                EventKeys.contentDeadKey(), contentDeadEventListener
            )
        } else if (exitType == 2) {
            // The second field is the interval; each tick calls exitStartStatus, whose guards stop
            // repeat work once exiting.
            exitTimerId = sceneManager.gameTimer.addRepeatableTimer(
                paramArray[1].toLong(), false
            ) {
                exitStartStatus()
            }
        }
    }

}
