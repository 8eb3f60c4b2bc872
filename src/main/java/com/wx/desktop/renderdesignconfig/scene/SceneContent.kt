/*
 * Manages one scene row's content slots: it decides when each of up to six configured slots gets
 * created, and feeds trigger messages to them. If triggerID is set, each comma-separated id gets a
 * TriggerCheck, and a SceneTriggerCallback creates the contents when a check accepts. If triggerID
 * is empty, the contents are created during construction. checkTrigger passes a message to the
 * trigger checks and to every loaded content. A CONTENT_DEAD event removes the dead content and
 * replays it as a WALLPAPER_CONTENT trigger. destroy runs its teardown only once.
 */
package com.wx.desktop.renderdesignconfig.scene

import com.misadex.ipspace.wallpaper.SceneManager
import com.misadex.ipspace.wallpaper.engine.element.XElement
import com.misadex.ipspace.wallpaper.event.bean.TriggerMsgObject
import com.misadex.ipspace.wallpaper.event.bean.TriggerType
import com.oplus.renderdesign.element.BaseElement
import com.wx.desktop.renderdesignconfig.ini.bean.IniSceneContent
import com.wx.desktop.renderdesignconfig.scene.content.ContentBase
import event.SceneEvent
import event.SceneEventListener
import event.EventKeys
import logging.Logger3
import app.util.StringUtil

class SceneContent(
    private val sceneManager: SceneManager,
    private val ini: IniSceneContent,
) {
    /**
     * Lets destroy run its teardown a single time; later calls return at once.
     */
    private var isDestroy = false
    private val triggerChecks: MutableList<TriggerCheck> = mutableListOf()
    /**
     * Keyed by slot order 1..6. A slot is skipped while its stored time is later than now, and a
     * missing entry reads as 0.
     */
    private var cdEndTimes: MutableMap<Int /*order*/, Long /*CDEndTime*/> = mutableMapOf()
    /**
     * Keyed by buildSceneKey, for example "3&2&4". Entries are added in checkContent and removed
     * in onContentDead and destroy.
     */
    private var contentMap: MutableMap<String /*sceneKey*/, ContentBase<BaseElement, XElement<BaseElement>>> = mutableMapOf()
    /**
     * For example, sceneID 3 and order 2 give "3&2".
     */
    val sceneKey: String = Utils.buildOrderKey(ini.sceneID, ini.order)
    /**
     * Held in a field so that destroy can remove the same instance it registered.
     */
    private var eventListener = SceneEventListener {
        onContentDead(it)
    }

    init {
        if (!StringUtil.isEmpty(ini.triggerID)) {
            // For example, "5,7" builds two checks with ids 5 and 7. A part that is not a plain
            // integer, such as one with spaces, makes id.toInt() throw.
            val ids = ini.triggerID?.split(",") ?: listOf<String>()
            for (id in ids) {
                Logger3.d("SceneContent", "addTriggerCheck: id=$id, sKey=$sceneKey")
                val callback = SceneTriggerCallback(id, this)
                triggerChecks.add(TriggerCheck(sceneManager, id.toInt(), sceneKey, callback))
            }
        } else {
            Logger3.i("SceneContent", "init checkAndCreateContents")
            // With no trigger ids, the slots are evaluated right away.
            checkAndCreateContents()
        }
        // onContentDead casts the event data to ContentBase, so each CONTENT_DEAD sent through
        // sceneState must carry one.
        sceneManager.sceneState.addListener(EventKeys.CONTENT_DEAD, eventListener)
    }

    // Creates the scene's contents once one of its trigger checks succeeds.
    internal class SceneTriggerCallback(private val id: String, private val sceneContent: SceneContent) : SceneFilter {
        override fun accept(triggerID: Int): Boolean {
            Logger3.i("SceneContent", "triggerCheck onSuccess checkAndCreateContents triggerID=$triggerID, triggerCheck=$id,${sceneContent.sceneKey}")
            return sceneContent.checkAndCreateContents()
        }
    }

    /**
     * Each slot is evaluated on its own, in order 1..6, and its result is ignored. The method
     * returns true, so SceneTriggerCallback.accept does too.
     */
    private fun checkAndCreateContents(): Boolean {
        checkContent(ini.content1, 1)
        checkContent(ini.content2, 2)
        checkContent(ini.content3, 3)
        checkContent(ini.content4, 4)
        checkContent(ini.content5, 5)
        checkContent(ini.content6, 6)
        return true
    }

    /**
     * contentParams is "checkId,contentType,contentId". Fewer than three parts throws. Returns true
     * when the slot was chosen, even if creating it failed.
     */
    private fun checkContent(contentParams: String?, order: Int): Boolean {
        if (StringUtil.isEmpty(contentParams)) {
            return false
        }
        // For example, "10,2,35" gives check id 10, content type 2 and content id 35. Fewer than
        // three parts throws IndexOutOfBoundsException, and a non-numeric part throws
        // NumberFormatException.
        val params = contentParams!!.split(",")
        val contentType = params[1].toInt()
        val contentId = params[2].toInt()
        if (!ContentLimitChecker.canUseResource(contentType, contentId)) {
            return false
        }
        // This key names the slot, while the class-level sceneKey names only the scene row. For
        // example, slot 4 of scene 3, order 2 is "3&2&4".
        val sceneKey: String = Utils.buildSceneKey(ini.sceneID, ini.order, order)
        val cur = System.currentTimeMillis()
        if (getCdEndTime(order) > cur) {
            return false
        }
        // A null designConfig counts as -1, which rejects the slot.
        val playCount = if (sceneManager.designConfig != null) {
            sceneManager.designConfig!!.check(params[0].toInt(), sceneKey)
        } else -1
        // A negative result rejects the slot before any cooldown time is stored.
        if (playCount < 0) {
            return false
        }
        // This is stored for results of 0 or more. A result of exactly 0 still ends here with
        // false, and no content is created.
        setCdEndTime(order, cur)
        if (playCount < 1) {
            return false
        }
        // The play is counted even when the content already exists.
        SceneCdCache.getPlayNumCounter(sceneKey).recordPlay()
        // For a duplicate key, the existing content is kept and the slot still reports true.
        if (contentMap.containsKey(sceneKey)) {
            Logger3.d("SceneContent", "checkContent 场景内容选用判断成功，但内容已存在:contentParams=$contentParams, order=$order")
        } else {
            val resContent = ResManager.createContent(sceneManager, contentType, contentId, sceneKey)
            if (resContent != null) {
                Logger3.i("SceneContent", "checkContent: created key=$sceneKey,content=$resContent")
                contentMap[sceneKey] = resContent
            } else {
                Logger3.e("SceneContent", "checkContent: ERROR resContent of $sceneKey is null!!!!")
            }
        }
        return true
    }

    private fun getCdEndTime(order: Int): Long {
        return if (cdEndTimes.containsKey(order)) cdEndTimes[order]!! else 0
    }

    /**
     * Removes the content by its own key and replays its type and id as a trigger. This lets the
     * trigger checks and the remaining contents react to its end.
     */
    private fun onContentDead(event: SceneEvent) {
        Logger3.i("SceneContent", "onContentDead() called with: param = $event")
        (event.data as ContentBase<*, *>).let {
            contentMap.remove(it.key)
            val msg =  TriggerMsgObject(TriggerType.WALLPAPER_CONTENT)
            msg.contentType = it.iniCommon.contentType
            msg.contentID = it.iniCommon.id
            checkTrigger(msg)
        }
    }

    private fun setCdEndTime(order: Int, endTime: Long) {
        cdEndTimes[order] = endTime
    }

    fun checkTrigger(triggerMsg: TriggerMsgObject) {
        Logger3.i("SceneContent", "checkTrigger 场景内容触发 triggerCheck size=${triggerChecks.size}")
        // Stops at the first check whose matchTriggerMsg returns true, so later checks do not see
        // this message. Loaded contents get the message either way.
        for (triggerCheck in triggerChecks) {
            if (triggerCheck.matchTriggerMsg(triggerMsg)) {
                break
            }
        }
        Logger3.i("SceneContent", "checkTrigger loadedContentMap checkTrigger")
        val entryIterator = contentMap.iterator()
        while (entryIterator.hasNext()) {
            val (k, v) = entryIterator.next()
            Logger3.d("SceneContent", "checkTrigger() SceneContent#checkTrigger 内容切换 key=$k, v=$v")
            v.onTrigger(triggerMsg)
        }
    }

    fun destroy(animEnd: Boolean = true) {
        if (isDestroy) {
            return
        }
        isDestroy = true
        // The listener is removed before the contents are destroyed, so a CONTENT_DEAD raised
        // during teardown does not reach onContentDead.
        sceneManager.sceneState.removeListener(EventKeys.CONTENT_DEAD, eventListener)
        for ((key, value) in contentMap) {
            value.destroy(animEnd)
        }
        contentMap.clear()
        for (triggerCheck in triggerChecks) {
            // Cancelling the timers means no pending trigger check can call back into
            // checkAndCreateContents after destroy.
            triggerCheck.cancelTimers()
        }
        triggerChecks.clear()
    }


    override fun toString(): String {
        return "SceneContent(ini=$ini, triggerCheck=$triggerChecks, cdContentEndTime=$cdEndTimes, sKey='$sceneKey', isDestroy=$isDestroy)"
    }

}
