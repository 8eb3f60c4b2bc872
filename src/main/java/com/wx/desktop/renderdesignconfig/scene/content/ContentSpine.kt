/*
 * Runs one Spine animation in the scene: it builds an XSpineElement from the IniSceneSpine row,
 * loops its default animation, and can switch for a while to another animation picked by an
 * IniSpineChange row. Each trigger ID in that row becomes a TriggerCheck whose condition calls
 * checkParams, which tries each configured switch in order. A successful switch sets isChanging
 * and plays the new animation a set number of times. It then returns to the default animation or
 * runs the dead animation, and each animation change rebinds the dialogue checker.
 */
package com.wx.desktop.renderdesignconfig.scene.content

import com.misadex.ipspace.wallpaper.SceneManager
import com.misadex.ipspace.wallpaper.engine.element.XSpineElement
import com.misadex.ipspace.wallpaper.event.bean.TriggerMsgObject
import com.oplus.renderdesign.element.SpineElement
import com.wx.desktop.renderdesignconfig.ini.bean.IniSceneSpine
import com.wx.desktop.renderdesignconfig.ini.bean.IniSpineChange
import com.wx.desktop.renderdesignconfig.scene.ContentLimitChecker
import com.wx.desktop.renderdesignconfig.scene.DialogueCheckNew
import com.wx.desktop.renderdesignconfig.scene.ResManager
import com.wx.desktop.renderdesignconfig.scene.SceneCdCache
import com.wx.desktop.renderdesignconfig.scene.TriggerCheck
import com.wx.desktop.renderdesignconfig.scene.Utils
import com.wx.desktop.renderdesignconfig.scene.constant.ContentResType
import com.wx.desktop.renderdesignconfig.scene.constant.DeadType
import logging.Logger2
import app.util.StringUtil

class ContentSpine(sceneManager: SceneManager,
                   val ini:IniSceneSpine,
                   key:String):
    ContentBase<SpineElement, XSpineElement>(sceneManager,key) {
    val logTag = "ContentSpine"

    /**
     * Backs isChanging; while true, completeListener counts completions toward playCount instead
     * of running the dead and count-trigger checks.
     */
    private var changing = false
    var spineChange: IniSpineChange? = null
    var isChanging:Boolean
        get() = changing
        set(value) {changing = value}
    /**
     * Number of completions the switched animation must reach, taken from the second field of the
     * check parameter.
     */
    var playCount = 0
    private var dialogueCheck: DialogueCheckNew? = null
    private var videoName = ""
    private var videoKey = ""
    /**
     * Keyed by the 1-based position in checkParams; holds the time of the last check that returned
     * a non-negative result.
     */
    private val lastPlayTimes = mutableMapOf<Int, Long>()
    /**
     * Holds only the non-empty checkParam1..6 values, so positions shift when earlier params are
     * empty.
     */
    private val checkParams = mutableListOf<String>()

    val triggerChecks = mutableListOf<TriggerCheck>()

    /**
     * Runs at each animation loop end; tryTriggerCheck zeroes the same playNum when a switch
     * starts.
     */
    private val completeListener = object :XSpineElement.AnimationListenerAdapter(){
        override fun complete(name: String) {
            playNum++
            if(!isChanging) {
                // A PLAYNUM dead rule ends the content once the default animation has completed
                // deadParam.playNum times, before any count trigger is tried.
                if(deadParam?.type == DeadType.PLAYNUM && playNum >= deadParam!!.playNum){
                    deadAnimation()
                    return
                }
                //播放次数检查
                triggerChecks.any { it.matchContentNum(playNum) }

            }else{
                if(spineChange == null){return}
                Logger2.d(logTag, "${ini.res}切换动作播放次数:$playNum==${playCount}")
                // With playCount 3, completions 1 and 2 do nothing, and the third resets playNum
                // and leaves change mode.
                if(playNum >= playCount){
                    playNum = 0
                    // playEnd 0 returns to the default animation under the base key; any other
                    // value ends the content.
                    if(spineChange?.playEnd == 0) {
                        isChanging = false
                        playAnimation(ini.animationName, key)


                        //开始播放,重置后重新检测直接出现的内容
                        for (trigger in triggerChecks) {
                            trigger.startContentTimer()
                        }



                    }else{
                        deadAnimation()
                    }
                }
            }
        }

    }


    init{
        init()
    }


    private fun addCheckParam(param: String) {
        if(StringUtil.isEmpty(param)){return}
        checkParams.add(param)
    }

    private fun loadSpineChange(){
        // With no change row, no triggers or check params are set up and only the default
        // animation loops.
        spineChange = ResManager.getIniUtil()?.getByInt(ini.changeID, IniSpineChange::class.java)
        if(spineChange == null){return}
        // Each comma-separated ID must parse as an Int or toInt throws; each TriggerCheck gets a
        // key built from key and its ID.
        val ids = spineChange?.triggerID?.split(",")
        for (i in ids!!.indices) {
            val trigger = TriggerCheck(sceneManager, ids[i].toInt(), Utils.appendKeyIndex(key,ids[i].toInt())) {
                return@TriggerCheck checkParams()
            }
            triggerChecks.add(trigger)
        }
        addCheckParam(spineChange!!.checkParam1)
        addCheckParam(spineChange!!.checkParam2)
        addCheckParam(spineChange!!.checkParam3)
        addCheckParam(spineChange!!.checkParam4)
        addCheckParam(spineChange!!.checkParam5)
        addCheckParam(spineChange!!.checkParam6)

    }

    private fun checkParams():Boolean{
        checkParams.forEachIndexed { index, s ->
            if (tryTriggerCheck(s, index + 1)) {
                return true
            }
        }
        return false
    }

    /**
     * checkP has the form "triggerId,playCount,animationName", so "12,3,wave" checks trigger 12
     * and on success plays wave three times; index keys both fileKey and lastPlayTimes.
     */
    private fun tryTriggerCheck(checkP: String, index: Int): Boolean {
        if(StringUtil.isEmpty(checkP)){return false}
        val param = checkP.split(",");
        val trigger = param[0].toInt()//触发器id
        val res = param[2]//动画名称
        if (!ContentLimitChecker.checkParamLimit(ContentResType.SPINE.value,ini.iD,res)) {
            return false
        }
        val spineCfg = spineChange!!
        val fileKey = Utils.appendKeyIndices(key, spineCfg.iD, index)
        val curTime = System.currentTimeMillis()
        if (getLastPlayTime(index) > curTime) {
            return false
        }


        // A missing designConfig counts as -1, the same as a failed check.
        val checkResult = sceneManager.designConfig?.check(trigger ,fileKey) ?: -1
        if(checkResult < 0){return false}
        // 记录最后一次播放时间（无论结果，都修改）
        recordPlayTime(index, curTime)
        if(checkResult < 1){ return false }

        // Only results of 1 or more count as a play and start the switch.
        SceneCdCache.getPlayNumCounter(fileKey).recordPlay()

        // Set before playAnimation so completions of the new animation are counted against
        // playCount.
        isChanging = true
        playNum = 0;
        playCount = param[1].toInt()
        //播放动作
        playAnimation(res, fileKey)
        return true
    }



    private fun recordPlayTime(index: Int, curTime: Long){
        lastPlayTimes[index] = curTime
    }

    /**
     * Returns 0 for an index never recorded.
     */
    private fun getLastPlayTime(index: Int): Long {
        if (!lastPlayTimes.containsKey(index)) { // 没有播放过，直接返回
            return 0
        }
        return lastPlayTimes[index]!!
    }


    /**
     * The checker is created once and reset with the new animation name on each later change.
     */
    private fun bindDialogue(animationName: String, fileKey: String){
        videoName = animationName
        videoKey = fileKey
        if(dialogueCheck == null) {
            dialogueCheck = DialogueCheckNew(sceneManager, Utils.cast(this))
        }
        dialogueCheck?.reset(ContentResType.SPINE.value,ini.iD,animationName)
    }

    override fun onTrigger(msg: TriggerMsgObject) {
        triggerChecks.any { it.matchTriggerMsg(msg) }
    }

    /**
     * Dialogue is bound before the element plays; nothing plays while element is null.
     */
    private fun playAnimation(name: String, fileKey: String){
        bindDialogue(name, fileKey)
        element?.playAnimation(name)
    }
    override fun createElement() {
        // Triggers must exist before start() runs from the init callback.
        loadSpineChange()
        val pos = Utils.parsePoint(ini.pos)
        // ini.layer is divided by 1000 for the element depth, so layer 1500 gives 1.5.
        element = XSpineElement(
            sceneManager,
            Utils.getContentPath(ini.res),
            pos.x,
            pos.y,
            ini.layer/1000f,
            ini.animationName,
            object: SpineElement.OnInitCompletedListener{
            // start only runs once the Spine element has loaded, with dialogue bound to the
            // default animation.
            override fun onInitCompleted() {
                bindDialogue(ini.animationName, key)
                start()
            }
        })
        element?.setImageListener(completeListener)
    }

    override fun destroy(force:Boolean) {
        // Timers are cancelled first so no trigger fires into content being torn down.
        for (trigger in triggerChecks) {
            trigger.cancelTimers()
        }

        dialogueCheck?.stop(force)
        super.destroy(force)
    }

    /**
     * Copies the shared fields of the spine row into iniCommon for the base class to use.
     */
    override fun loadIniParams() {
        iniCommon.id = ini.iD
        iniCommon.contentType = ContentResType.SPINE.value
        iniCommon.deadDisappearParam = ini.deadDisappearParam
        iniCommon.deadParam = ini.deadParam
        iniCommon.pos = ini.pos
        iniCommon.moveParam = ini.moveParam
        iniCommon.moveType = ini.moveType
        iniCommon.scaleParam = ini.scaleParam
        iniCommon.delayTime = ini.delayTime
        iniCommon.appearParam = ini.appearParam
        iniCommon.layer = ini.layer
    }

}
