/*
 * Evaluates one configured trigger on behalf of a SceneFilter. The constructor looks up the
 * trigger row by ID and parses its type. When the row is found, it loads the stored cooldown and
 * play counter for the key and starts type-specific checking. RELATIVE_TIME and CONTENT_TIME
 * triggers check from game timers. Event and numeric triggers check when matchTriggerMsg or
 * matchContentNum receives a matching input. Every check passes the same gate in checkTrigger:
 * cooldown and play limits when a key is given, then a random percent roll, then the callback
 * decides whether it fires.
 */
package com.wx.desktop.renderdesignconfig.scene

import com.misadex.ipspace.wallpaper.SceneManager
import com.misadex.ipspace.wallpaper.event.bean.InteractionEventType
import com.misadex.ipspace.wallpaper.event.bean.TriggerMsgObject
import com.misadex.ipspace.wallpaper.event.bean.TriggerType
import com.wx.desktop.renderdesignconfig.ini.bean.IniTrigger
import logging.Logger

/**
 * 检测触发器的触发行为，检测后通知外层进行处理
 *
 * 触发器的高级检测逻辑
 */
class TriggerCheck(
    private val sceneManager: SceneManager,
    iniTriggerId: Int,
    key: String?,
    private val callback: SceneFilter
) {
    /**
     * Null when the ID is absent from the config. In that case no timers start and both match
     * methods return false.
     */
    private var iniTrigger: IniTrigger? = null
    /**
     * Epoch milliseconds before which keyed checks are rejected. It is stored in SceneCdCache
     * under sKey.
     */
    private var cdEndTime: Long = 0
    private var playNum: SceneCdCache.PlayNumCounter? = null
    /**
     * Null marks an unkeyed trigger, which skips cooldown and play limits and faces only the
     * random roll.
     */
    private var sKey: String? = null
    private var triggerType = TriggerType.NONE
        private set
    private var fixedTimerID = 0
    private var relativeTimerID = 0
    private var contentTimerID = 0

    init {
        sKey = key

        iniTrigger =
            ResManager.getIniUtil()?.getByInt(iniTriggerId, IniTrigger::class.java)
        if (iniTrigger == null) {
            Logger.e("TriggerCheck", "IniTrigger not found=$iniTriggerId")
        } else {
            triggerType = TriggerType.parse(iniTrigger!!.type)
            initTrigger()
        }
    }

    /**
     * 按触发器类型启动检测
     */
    private fun startByType() {
        // NONE checks once right away during construction, so the callback must already accept
        // calls. RELATIVE_TIME repeats every param1 seconds. CONTENT_TIME uses the restartable
        // content timer. Types not started here wait for the match methods.
        when (triggerType) {
            TriggerType.NONE -> checkTrigger()
            TriggerType.FIXED_TIME -> {
                // 只计算距下次触发的剩余时间，不启动计时器
                val timeLeftMs = iniTrigger!!.param1 - Utils.todayStartMills() % iniTrigger!!.param1
            }

            TriggerType.RELATIVE_TIME -> {
                // param1 is converted from seconds to milliseconds, e.g. 60 gives a 60000 ms
                // period.
                relativeTimerID = sceneManager.gameTimer
                    .addRepeatableTimer(iniTrigger!!.param1 * 1000L, true) { checkTrigger() }
            }

            TriggerType.CONTENT_TIME -> {
                startContentTimer()
            }

            else -> {
            }
        }
    }

    /**
     * Returns true only when every gate passes and the callback accepts the trigger ID.
     */
    private fun checkTrigger(): Boolean {
        Logger.i("TriggerCheck", "checkTrigger sKey=$sKey")
        //不是无关联触发器
        if (sKey != null) {
            val now = System.currentTimeMillis()
            //冷却时间没结束，不触发
            if (now < cdEndTime) {
                return false
            }
            // Without a design config, keyed triggers cannot fire.
            if (sceneManager.designConfig == null) {
                return false
            }
            //不满足播放次数要求，不触发
            if (!sceneManager.designConfig!!.withinPlayLimits(
                    playNum!!,
                    iniTrigger!!.totalNum,
                    iniTrigger!!.dayNum,
                    iniTrigger!!.sceneNum,
                    iniTrigger!!.playNum
                )
            ) {
                return false
            }

            //冷却结束时间 = 本次触发时间 + coolTime 秒
            cdEndTime = now + iniTrigger!!.coolTime * 1000L
            //更新冷却结束时间
            SceneCdCache.setCdEndTime(sKey, cdEndTime)
        }

        //随机判断是否触发
        val randomNum = Utils.randomInt(1, 100)
        // Rolls above percent fail, e.g. with percent 30 a roll of 31 is rejected.
        if (randomNum > iniTrigger!!.percent) {
            Logger.d("TriggerCheck", "checkTrigger: random > ${iniTrigger!!.percent}, not triggered")
            return false
        }

        // The callback's result is what the caller sees as fired or not; a firing counts as a play.
        val fired = callback.accept(iniTrigger!!.id)
        if (fired) playNum?.recordPlay()
        return fired
    }

    private fun initTrigger() {
        cancelTimers()
        if (sKey != null) {
            // Restores the persisted cooldown end and the play counter shared under this key.
            cdEndTime = SceneCdCache.getCdEndTime(sKey!!).toLong()
            playNum = SceneCdCache.getPlayNumCounter(sKey)
        }

        startByType()
    }

    // 事件触发matchTrigger
    fun matchTriggerMsg(msg: TriggerMsgObject): Boolean {

        // The message type must equal the trigger type. A missing trigger row also fails here.
        if (msg.msgType != this.iniTrigger?.type) return false

        //触发器类型是手机事件
        if (msg.msgType == TriggerType.PHONE_EVENT.value) {
            //如果与配置的手机事件不一样，返回不通过
            if (iniTrigger == null || iniTrigger!!.param1 != msg.phoneEventType)
                return false

            //触发类型为返回桌面，且触发事件不是进入应用时，不通过
            if (msg.phoneEventType == InteractionEventType.BACK_DESKTOP.value && msg.contentID != InteractionEventType.ENTER_APP.value) {
                return false
            }

            //触发器类型是壁纸内容
        } else if (msg.msgType == TriggerType.WALLPAPER_CONTENT.value) {
            //如果与配置的内容类型不一样，不通过
            if (iniTrigger == null || iniTrigger!!.param1 != msg.contentType)
                return false

            //如果与配置的内容ID不一样，不通过
            if (iniTrigger == null || iniTrigger!!.param2 != msg.contentID)
                return false

            //触发器类型是上一个场景
        } else if (msg.msgType == TriggerType.PREVIOUS_SCENE.value) {
            //如果param1 为 -1，不限制上一个场景，通过
            if (iniTrigger != null && iniTrigger!!.param1 == -1)
                true
            //如果param1 不为 当前消息的sceneID，返回不通过
            else if (iniTrigger == null || iniTrigger!!.param1 != msg.sceneID)
                return false
            //事件匹配后，走通用逻辑
        }

        return checkTrigger()
    }


    //数值触发器matchTrigger
    fun matchContentNum(contentNum: Int): Boolean {
        // This is a threshold check: with param1 5, counts of 5 and above go on to checkTrigger,
        // and 4 fails.
        if (iniTrigger?.type != TriggerType.CONTENT_NUM.value) return false
        //如果当前值<param1 ，不通过，不符合配置条件
        if (contentNum < iniTrigger!!.param1)
            return false

        return checkTrigger()
    }


    fun cancelTimers() {
        // Removes all three timers by their stored IDs.
        sceneManager.gameTimer.removeTimer(fixedTimerID)
        sceneManager.gameTimer.removeTimer(relativeTimerID)
        sceneManager.gameTimer.removeTimer(contentTimerID)
    }

    /**
     * 启动或重置内容计时器。仅在TriggerType是CONTENT_TIME的时候有效
     */
    fun startContentTimer() {
        if (triggerType != TriggerType.CONTENT_TIME) return

        // Removing the old timer first makes each call restart the countdown, so the check runs
        // param1 seconds after the latest restart.
        sceneManager.gameTimer.removeTimer(contentTimerID)
        contentTimerID = sceneManager.gameTimer
            .addRepeatableTimer(iniTrigger!!.param1 * 1000L, false) { checkTrigger() }
        Logger.d("TriggerCheck", "contentTimeStart: id=$contentTimerID, param1=${iniTrigger!!.param1}")
    }

    override fun toString(): String {
        return "TriggerCheck(iniTrigger=$iniTrigger, cdEndTime=$cdEndTime, playNum=$playNum, sKey=$sKey, triggerType=$triggerType, fixedTimerID=$fixedTimerID, relativeTimerID=$relativeTimerID, contentTimerID=$contentTimerID)"
    }
}
