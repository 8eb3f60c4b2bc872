/*
 * Decides when a dialogue bubble appears beside a scene element. reset looks up an
 * IniDialogueContent row by role, content type, content id and subParam, clears the earlier
 * timers, then calls start at once or from a one-shot game-timer task. start makes one attempt
 * through tryShow and, when loopTime is positive, schedules repeated attempts. Each attempt passes
 * a ten-second gate shared by all instances, the play limit and a percent roll. It then keeps the
 * comma-separated lib ids that are off cooldown and lets pickText choose a text by priority and
 * weight, and pickText writes new cooldowns into SceneCdCache for later attempts to read.
 */
package com.wx.desktop.renderdesignconfig.scene

import com.misadex.ipspace.wallpaper.SceneManager
import com.misadex.ipspace.wallpaper.engine.element.XElement
import com.oplus.renderdesign.element.BaseElement
import com.wx.desktop.renderdesignconfig.ini.bean.IniDialogueContent
import com.wx.desktop.renderdesignconfig.ini.bean.IniSceneText
import com.wx.desktop.renderdesignconfig.scene.content.ContentBase
import com.wx.desktop.renderdesignconfig.scene.content.ContentDialogueX
import logging.Logger3

/**
 * Shows a dialogue bubble at the position of contentObject's element, using the IniDialogueContent
 * row loaded by reset, on a delay, a loop timer and a random roll.
 */
class DialogueCheckNew(
    private val sceneManager: SceneManager,
    private val contentObject: ContentBase<BaseElement, XElement<BaseElement>>
) {
    /**
     * Bubble currently shown; a successful tryShow assigns a new one, and only clearDialogue
     * finishes it.
     */
    private var dialogue: ContentDialogueX? = null
    /**
     * Copied from the last picked text; when true, even a non-forced clearDialogue finishes the
     * bubble.
     */
    private var followDisappear = false
    /**
     * Bubbles shown since the last reset, compared against playNum in tryShow.
     */
    private var playedCount = 0

    /**
     * Timer ids returned by gameTimer, kept so clearDialogue can remove them; 0 until a task has
     * been added.
     */
    private var loopTask = 0
    private var delayTask = 0
    /**
     * Row found by reset; tryShow and start dereference it with !!, so they may run only after
     * reset has found a row.
     */
    private var iniContent: IniDialogueContent? = null

    companion object {

        /**
         * Lives in the companion, so one pass through the gate in tryShow blocks every instance
         * for the next ten seconds.
         */
        private var globalNextCheckTime = 0L

        /**
         * Splits on commas and keeps each id whose SceneCdCache entry, keyed by the raw piece, has
         * ended; for "3,7" with lib 7 still cooling down the result is [3]. Each piece goes
         * straight to toInt without trimming, so a piece like " 7" throws NumberFormatException.
         */
        fun parseLibIds(sContent: String): List<Int> {
            val list = sContent.split(",")
            val result = mutableListOf<Int>()
            val now = System.currentTimeMillis()
            for (s in list) {
                val cdEndTime = SceneCdCache.getSelfCdEndTime(s)
                if (cdEndTime < now) {
                    result.add(s.toInt())
                }
            }
            return result
        }

        /**
         * A text is a candidate only if its libID is in libIds, its weight is positive, its own
         * cooldown has ended and check returns a positive value. Returns null when no candidate
         * is found or no draw hits.
         */
        fun pickText(sceneManager: SceneManager, libIds: List<Int>): IniSceneText? {
            // Null when no IniUtil has been set, and the method then returns null.
            val all = ResManager.getIniUtil()?.getAll(IniSceneText::class.java)
            if (all != null) {
                val list = arrayListOf<IniSceneText>()
                val now = System.currentTimeMillis()
                all.forEach { (key, text) ->
                    if (libIds.contains(text.libID)) {
                        if (text.weight > 0) {
                            // The map key is the key this text's own cooldown is looked up under.
                            val cdEndTime = SceneCdCache.getSelfCdEndTime(key)
                            if (cdEndTime < now) {
                                val designConfig = sceneManager.designConfig
                                if (designConfig != null) {
                                    // The text's checkID must give a positive check result;
                                    // without a designConfig no text can qualify.
                                    val r = designConfig.check(text.checkID)
                                    if (r > 0 && text.weight > 0) {
                                        list.add(text)
                                    }
                                }
                            }
                        }
                    }
                }

                if (list.size > 0) {
                    var result: IniSceneText? = null
                    if (list.size > 1) {
                        // Puts the highest priority first; sortWith is stable, so equal priorities
                        // keep the order they were collected in.
                        list.sortWith(PriorityComparator())
                    }

                    var pIndex = 0
                    val priority = list[0].priority
                    val size = list.size
                    var totalWeight = 0
                    pIndex = 0
                    // only the leading entries sharing the highest priority take part in the weighted draw
                    for (i in 0 until size) {
                        if (list[i].priority != priority) break
                        totalWeight += list[i].weight
                        // After the loop pIndex points at the last entry of the top-priority
                        // group.
                        pIndex = i
                    }
                    // Every candidate has a positive weight, so totalWeight is at least 1 and the
                    // draw range starts at 0.
                    var targetWeight = Utils.randomInt(0, totalWeight - 1)
                    if (pIndex >= 0) {
                        var index = 0
                        var finalSelectedOrSkipped = false
                        // Walks the group subtracting weights: with weights 2 and 3, a target of 0
                        // or 1 picks the first entry, and a target of 2 to 4 leaves 0 to 2, below
                        // 3, and picks the second.
                        while (true) {
                            if (targetWeight < list[index].weight) {
                                finalSelectedOrSkipped = true
                                break
                            }
                            targetWeight -= list[index].weight
                            // Reaching the last top-priority entry without a hit ends the walk
                            // with nothing selected.
                            if (index == pIndex) {
                                break
                            }
                            index++
                        }
                        if (finalSelectedOrSkipped) {
                            result = list[index]
                            // Stores the cooldown under the lib id plus order key and again under
                            // the bare lib id, which is the key parseLibIds checks, so the whole
                            // lib is skipped until the scaled coolTime has passed.
                            SceneCdCache.setSelfCdEndTime(
                                Utils.buildOrderKey(result.libID, result.order),
                                now + Utils.scaleInt(result.coolTime)
                            )
                            SceneCdCache.setSelfCdEndTime(
                                Utils.intToString(result.libID),
                                now + Utils.scaleInt(result.coolTime)
                            )
                        }
                        return result
                    }
                }
            }
            return null
        }

        /**
         * Swapping the arguments to compareValues sorts higher priority first.
         */
        class PriorityComparator : Comparator<IniSceneText> {
            override fun compare(o1: IniSceneText, o2: IniSceneText): Int {
                return compareValues(o2.priority, o1.priority)
            }
        }
    }


    /**
     * The bubble is finished only when forced or when the shown text follows disappearance; both
     * timers are removed either way.
     */
    private fun clearDialogue(force: Boolean) {
        if (force || followDisappear) {
            dialogue?.finish()
            dialogue = null
        }
        sceneManager.gameTimer.removeTimer(delayTask)
        sceneManager.gameTimer.removeTimer(loopTask)
    }

    fun tryShow(): Boolean {
        val now = System.currentTimeMillis()
        // The time is pushed ten seconds ahead before the other checks, so a failed roll or a
        // reached play limit still uses up the slot.
        if (globalNextCheckTime > now) {
            return false
        }
        globalNextCheckTime = now + 10000

        val random = Utils.randomInt(0, 100)
        // A playNum of -1 means no limit.
        if (iniContent!!.playNum != -1 && playedCount >= iniContent!!.playNum) {
            return false
        }

        // A percent of 0 turns showing off; otherwise the roll must not exceed percent.
        if (iniContent!!.percent == 0 || random > iniContent!!.percent) {
            return false
        }

        val contentDescList = iniContent!!.content
        val libIds = parseLibIds(contentDescList)
        if (libIds.size > 0) {
            val sText = pickText(sceneManager, libIds)
            if (sText != null) {
                followDisappear = sText.followDisappear > 0
                val elementToShow = contentObject.element
                var x: Float
                var y: Float
                // With no element the bubble is anchored at 0,0.
                if (elementToShow != null) {
                    x = elementToShow.x
                    y = elementToShow.y
                } else {
                    x = 0f
                    y = 0f
                }

                // Placement and style come from iniContent and only the text comes from the picked
                // row.
                dialogue = ContentDialogueX(
                    sceneManager,
                    sText.content,
                    x,
                    y,
                    iniContent!!.offsetPos,
                    iniContent!!.dialogueType,
                    iniContent!!.appearType
                )
                Logger3.logger.info("DialogueCheckNew", "check: $dialogue");
                // Counted only when a text was picked and a bubble created.
                playedCount++
            }
        }

        // true means the gate and both checks passed, whether or not a text was found.
        return true
    }

    fun stop(force: Boolean) {
        clearDialogue(force)
    }

    fun reset(contentType: Int, contentId: Int, subParam: String) {
        Logger3.logger.info("DialogueCheckNew", "reset() called with: contentType = $contentType, contentID = $contentId, subParam = $subParam");
        // Non-forced, so a bubble that does not follow disappearance stays on screen across a
        // reset, while the old timers are removed.
        clearDialogue(false)
        playedCount = 0

        // The scene must have a roleId, since the !! throws otherwise.
        iniContent = ResManager.getIniUtil()
            ?.getByCompositeKey(
                (sceneManager.scene?.roleId)!!.toLong(),
                contentType.toLong(),
                contentId.toLong(),
                subParam,
                IniDialogueContent::class.java
            )
        if (iniContent == null) {
            Logger3.logger.debug("DialogueCheckNew", "reset: not found ignored.");
            return
        }
        // Runs start after delayTime on the game timer when it is positive, and immediately
        // otherwise.
        if (iniContent!!.delayTime > 0) {
            val gameTimer = sceneManager.gameTimer
            // The false flag, against true in start, makes this a one-shot task whose id
            // clearDialogue can cancel before it fires.
            delayTask = gameTimer.addRepeatableTimer(iniContent!!.delayTime, false) {
                start()
            }
        } else {
            start()
        }
    }

    fun start() {
        Logger3.logger.info("DialogueCheckNew", "start() called");
        tryShow()
        // The repeating task calls only tryShow, so the first attempt is not repeated by start.
        if (iniContent!!.loopTime > 0) {
            loopTask = sceneManager.gameTimer.addRepeatableTimer(iniContent!!.loopTime, true) {
                tryShow()
            }
        }
    }

}
