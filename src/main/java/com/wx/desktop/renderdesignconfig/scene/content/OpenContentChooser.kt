/*
 * Picks an opening clip for a ContentVideo from the IniOpenContent rows whose iD equals the given
 * id, grouped by priorityGroup in the order the rows are read. The openContent getter respects the
 * global cooldown and tries group 3 first. Groups 2 and then 1 are tried only if second resources
 * exist. pickOpenContent filters one group by its group cooldown and the per-item cooldowns, draws
 * one item by weight, and records that item's cooldown.
 */
package com.wx.desktop.renderdesignconfig.scene.content

import android.os.SystemClock
import com.wx.desktop.renderdesignconfig.ini.bean.IniOpenContent
import com.wx.desktop.renderdesignconfig.scene.ResManager
import com.wx.desktop.renderdesignconfig.scene.SceneCdCache
import com.wx.desktop.renderdesignconfig.scene.Utils
import logging.Logger2

class OpenContentChooser(private val videoElement: ContentVideo, id: Int) {
    private val openContentGroups: MutableMap<Int, MutableList<IniOpenContent>> = LinkedHashMap()
    class ChosenContent constructor(val path:String, val changeType:Int, val dialogueId:Int){

    }

    private val sceneId:Int

    init {
        val scene = videoElement.sceneManager.scene
        // Throws if the scene manager has no scene yet.
        sceneId = scene!!.sceneId

        val iniUtil = ResManager.getIniUtil()
        val openScreen = iniUtil?.getAll(IniOpenContent::class.java)

        if (openScreen != null) {
            for ((_, value) in openScreen) {
                val openContent = value as IniOpenContent
                if (openContent.iD == id) {
                    if (!openContentGroups.containsKey(openContent.priorityGroup)) {
                        openContentGroups[openContent.priorityGroup] = ArrayList()
                    }

                    openContentGroups[openContent.priorityGroup]?.add(openContent)
                }
            }
        }

    }

    /**
     * cdId is a priorityGroup key; returns null when the group is cooling down, absent, or has no
     * item with positive total weight.
     */
    private fun pickOpenContent(cdId: Int): IniOpenContent? {
        val now = SystemClock.elapsedRealtime()

        //通过优先级组检测全局cd时间
        val groupCdTime = SceneCdCache.cdTracker.getCdEndTime(cdId,sceneId)
        Logger2.d("scene","getContentData cd = " + cdId + "," + (now - groupCdTime))
        // A group cooldown ending at or after now blocks the whole group.
        if(groupCdTime >= now){
            return null
        }
        Logger2.d("scene","getContentData cd after : " + cdId)

        //通过优先级组检测个体cd时间
        val groupContents = openContentGroups[cdId]
        if (null == groupContents) {
            Logger2.e("scene","优先级组无数据:" + cdId)
            return null
        }

        val validList: MutableList<IniOpenContent> = java.util.ArrayList()
        var totalWeight = 0
        for (openContent in groupContents) {
            val contentCd = SceneCdCache.cdTracker.getSelfCdEndTime(openContent.iD, openContent.priorityGroup, openContent.order)
            // Only items whose own cooldown ended strictly before now compete.
            if (contentCd < now) {
                validList.add(openContent)
                totalWeight += openContent.weight
            }
        }

        if (validList.size <= 0 || totalWeight <= 0) {
            return null
        }

        // 随机权重内容
        var pick = Utils.randomInt(0, totalWeight - 1)
        for (content in validList) {
            val weight = content.weight
            if (pick < weight) {
                Logger2.d("scene","open screen content choose:" + content.iD + "," + content.priorityGroup + "," + content.order)
                // The row's cD is multiplied by 1000 before it is recorded against this item.
                SceneCdCache.cdTracker.recordCd(sceneId,content.iD, content.priorityGroup, content.order, content.cD * 1000)
                return content
            }
            pick -= weight
        }
        return null
    }

    val openContent: ChosenContent?
        get() {
            //全局cd时间
            val globalCd = SceneCdCache.cdTracker.globalCdEndTime
            val now = SystemClock.elapsedRealtime()
            // Any global cooldown still running blocks every group.
            if(globalCd > now){return null}
            var ini = pickOpenContent(3)
            if (ini == null) {
                if (!ResManager.isHaveSecondRes()) {
                    return null
                }
                ini = pickOpenContent(2)
                if (ini == null) {
                    ini = pickOpenContent(1)
                    if (ini == null) {
                        return null
                    }

                }
            }
            return ChosenContent(ini.res, ini.changeType, ini.dialogueID)
        }

}
