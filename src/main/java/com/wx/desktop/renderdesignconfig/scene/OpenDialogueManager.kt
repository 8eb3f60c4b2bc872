/*
 * Chooses one opening dialogue for a group by weighted random draw and builds its
 * ContentOpenDialogue items. pickDialogue keeps the IniDialogueGroup rows of the group whose
 * content-group and dialogue cooldowns have ended and whose data check passes. It then draws among
 * them by weight and records cooldowns for the winner. The constructor calls pickDialogue and
 * wraps every IniOpenDialogue row with the chosen dialogueID, handing each item this manager.
 * disposeAll disposes and drops the items, and removeDialogue drops one without disposing it.
 */
package com.wx.desktop.renderdesignconfig.scene

import android.os.SystemClock
import com.misadex.ipspace.wallpaper.SceneManager
import com.wx.desktop.renderdesignconfig.ini.bean.IniDialogueGroup
import com.wx.desktop.renderdesignconfig.ini.bean.IniOpenDialogue
import com.wx.desktop.renderdesignconfig.scene.content.ContentOpenDialogue
import logging.Logger3

class OpenDialogueManager(private val sceneManager: SceneManager, private var groupId: Int) {

    companion object {
        /**
         * Returns the chosen dialogueID, or 0 when there is no ini data, no eligible row, or the
         * weight sum is 0. Cooldowns are recorded at pick time, before anything is shown.
         */
        fun pickDialogue(sceneManager: SceneManager, groupId: Int): Int {
            ResManager.getIniUtil()?.getAll(IniDialogueGroup::class.java)?.let {
                // Cooldown end times are compared on the elapsedRealtime clock.
                val curTime = SystemClock.elapsedRealtime()
                val openDials = arrayListOf<IniDialogueGroup>() // 可选开屏对话
                var sum = 0
                for (value in it.values) {
                    val designCfg = sceneManager.designConfig
                    // check gets no chooseKey, so play limits don't apply, and a failed percent
                    // draw (0) excludes the row.
                    if (value.groupID == groupId
                            && SceneCdCache.getGroupCdEndTime(value.cDGroupID) <= curTime // 内容组cd校验
                            && SceneCdCache.getDialogueCdEndTime(groupId, value.dialogueID) <= curTime // 开屏对话cd校验
                            && designCfg != null && designCfg!!.check(value.checkID) > 0 // 数据校验
                    ) {
                        openDials.add(value)
                        sum += value.weight
                    }
                }
                // The sum > 0 guard keeps randomInt from getting an upper bound below 0.
                if (openDials.size > 0 && sum > 0) {
                    // The running subtraction walks the weight ranges. For example, with weights 3
                    // and 5 and a rand of 4: 4 is not below 3, so rand becomes 1, which is below
                    // 5, and the second row wins.
                    var rand = Utils.randomInt(0, sum - 1)
                    for (pickDial in openDials) {
                        if (rand < pickDial.weight) {
                            Logger3.instance.d("scene", "open dialogue choose:${pickDial.groupID},${pickDial.dialogueID}")
                            SceneCdCache.recordDialogueCd(pickDial.groupID, pickDial.cDGroupID, pickDial.dialogueID)
                            return pickDial.dialogueID
                        }
                        rand -= pickDial.weight
                    }
                }
            }
            return 0
        }
    }

    private var dialogues = arrayListOf<ContentOpenDialogue>()

    init {
        val dialogueId = pickDialogue(sceneManager, groupId)
        // When dialogueId is 0 the list stays empty, so hasDialogues is false.
        if (dialogueId > 0) { // 随机概率对话id
            ResManager.getIniUtil()?.getAll(IniOpenDialogue::class.java)?.let {
                for (value in it.values) {
                    if (value.dialogueID == dialogueId) {
                        dialogues.add(ContentOpenDialogue(sceneManager, this, value))
                    }
                }
            }
        }
    }

    fun disposeAll() {
        for (dialogue in dialogues) {
            dialogue.dispose()
        }
        dialogues.clear()
    }

    fun hasDialogues() : Boolean {
        return dialogues.size > 0
    }

    fun removeDialogue(dialogue: ContentOpenDialogue) {
        dialogues.remove(dialogue)
    }
}
