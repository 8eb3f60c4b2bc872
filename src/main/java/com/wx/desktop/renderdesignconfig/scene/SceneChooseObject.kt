/*
 * Wraps one IniScene row and decides whether that scene may be triggered. checkTrigger applies
 * group and cooldown filters by scene type, then the second-resource rule, then
 * ContentLimitChecker's type permission, and last checkContent. checkContent calls
 * designConfig.check with the scene id string as key. Only a result of 1 passes, and only then is
 * a play recorded in the scene's PlayNumCounter, so a passing checkTrigger also counts a play.
 * logDetails prints the row's fields and check results.
 */
package com.wx.desktop.renderdesignconfig.scene

import com.misadex.ipspace.wallpaper.SceneManager
import com.wx.desktop.renderdesignconfig.ini.bean.IniScene
import com.wx.desktop.renderdesignconfig.scene.constant.SceneType
import logging.Logger3

/**
 * 场景选择
 */
class SceneChooseObject(private var sceneManager: SceneManager, var iniScene: IniScene) {
    /**
     * Used as the chooseKey for play-count limits and as the PlayNumCounter key.
     */
    private var sKey = ""

    init {
        // 场景id转字符串
        this.sKey = Utils.intToString(iniScene.sceneID)
    }

    private fun checkContent(id: Int): Boolean {
        // 排除cd中的内容
        val result = sceneManager.designConfig?.check(id, sKey) ?: -1
        if (result < 0) { // cd时间校验和资源校验
            Logger3.instance.d("SceneChooseObject", "checkContent: check id sKey return $result < 0, false")
            return false
        }

        if (result < 1) { // 概率失败
            Logger3.instance.d("SceneChooseObject", "checkContent: result < 1 false")
            return false
        }

        // The play is counted only after both the check and the draw pass, so counts reflect
        // accepted triggers.
        SceneCdCache.getPlayNumCounter(sKey).recordPlay()
        return true
    }

    /**
     * 检查触发器,过滤掉特定情况的场景
     * @param groupId 自动对话：场景组id ； 开屏对话：内容组id
     * @return false-不能触发
     */
    fun checkTrigger(groupId: Int): Boolean {
        // 1、cd检查
        if (iniScene.sceneType == SceneType.OPENSCREEN.value) { // 开屏对话
            // A groupId of 0 turns off the group filter.
            if (groupId != 0 && iniScene.group != groupId) { //  开屏对话, groupId 用于过滤 同组内的 场景
                Logger3.instance.d("SceneChooseObject", "checkTrigger check open scene group:${iniScene.sceneID},${iniScene.group}!=$groupId")
                return false
            }
            // 开屏对话cd检查
            if (SceneCdCache.getCdEndTimeById(groupId) > System.currentTimeMillis()) {
                Logger3.instance.d("SceneChooseObject", "checkTrigger 检查cd false sceneID=${iniScene.sceneID}")
                return false
            }
        } else if (iniScene.sceneType == SceneType.BASE.value) { // 场景组检查
            // 基础场景 确保 相同组内的场景 触发
            if (groupId != 0 && iniScene.group != groupId) {
                Logger3.instance.d("SceneChooseObject", "checkTrigger 检查组别 false, sceneId:${iniScene.sceneID}, " +
                        "groupId =$groupId,ini groupId=${iniScene.group}")
                return false
            }
        }

        // 2、二级资源检查
        if (ResManager.isHaveSecondRes() == false && iniScene.isDefault == 0) { // 无二级资源时，只触发默认场景
            Logger3.instance.d("SceneChooseObject", "checkTrigger: 有二级资源时，只允许默认场景 false")
            return false
        }
        // 3. 触发权限检查
        if (!ContentLimitChecker.isTypeAllowed(iniScene.sceneID)) {
            Logger3.instance.d("SceneChooseObject", "checkTrigger:  无权限可触发 false")
            return false
        }
        // 4. 内容触发
        return checkContent(iniScene.checkID)
    }

    fun logDetails() {
        // dataCheck calls check again with a fresh draw, so it can differ from the trigger's
        // result. It records no play.
        Logger3.instance.d("SceneChooseObject",
                "场景选择id=${iniScene.sceneID}"
                + ",checkID=${iniScene.checkID}"
                + ",weight=${iniScene.weight}"
                + ",isDefault=${iniScene.isDefault}"
                + ",isHasSecondRes=${ResManager.isHaveSecondRes()}"
                + ",dataCheck=${sceneManager.designConfig?.check(iniScene.checkID, sKey)}"
                + ",ContentLimit=${ContentLimitChecker.isTypeAllowed(iniScene.checkID)}")
    }

    override fun toString(): String {
        return "SceneChooseObject(iniScene=$iniScene, sKey='$sKey')"
    }
}
