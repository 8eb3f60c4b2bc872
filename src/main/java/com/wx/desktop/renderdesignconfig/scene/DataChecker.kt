/*
 * Decides whether content configured by an IniDataCheck row may play. check returns -1 when
 * blocked, 0 when it loses the percent draw, and 1 when allowed. check looks up the row and runs
 * checkData, which evaluates up to four "code;value" conditions through a SceneDataListener. When
 * a chooseKey is given, it then applies SceneCdCache play counts, and last it draws a random
 * number against percent. Battery info in the listener is reloaded at most once per second.
 */
package com.wx.desktop.renderdesignconfig.scene

import android.content.Context
import com.wx.desktop.renderdesignconfig.ini.IniUtil
import com.wx.desktop.renderdesignconfig.ini.SceneDataListener
import com.wx.desktop.renderdesignconfig.ini.bean.IniDataCheck
import logging.Logger3
import app.util.StringUtil

/**
 * 数据检查器
 */
class DataChecker(private val context: Context, private val iniUtil: IniUtil) {
    /**
     * Its loadBatteryInfo is refreshed by checkData before conditions are evaluated.
     */
    private var paramCache = SceneDataListener(context, iniUtil)
    private var lastRefreshTime = 0L

    /**
     * 检查播放次数是否未达到上限
     * @param data PlayNumCounter 最近播放记录计数器
     * @param totalNum 总播放上限
     * @param dayNum 每日播放上限
     * @param sceneNum 近n个轮播的内播放上限
     * @param playNum 每m次轮播的内播放上限
     * @return true-没有达到上限 false-已达到上限
     */
    fun withinPlayLimits(data: SceneCdCache.PlayNumCounter, totalNum: Int, dayNum: Int, sceneNum: Int, playNum: Int): Boolean {
        // A limit of -1 disables that test. For example, dayNum 3 with data.dayNum already 3
        // fails.
        if (totalNum != -1 && data.totalNum >= totalNum) return false
        if (dayNum != -1 && data.dayNum >= dayNum) return false
        if (sceneNum != -1 && data.sceneNum >= sceneNum) return false
        return !(playNum != -1 && data.changeNum >= playNum)
    }

    /**
     * For example, "5;80" becomes IntStringPair(5, "80"). Parts after the second are ignored, and
     * a non-numeric first part makes toInt throw.
     */
    fun checkParam(checkParam: String): SceneDataListener.IntStringPair? {
        if (StringUtil.isEmpty(checkParam)) {
            return null
        }
        val params = checkParam.split(";")
        if (params.size < 2) {
            Logger3.instance.e("DataCheck", "DataCheck param less 2 : $checkParam")
            return null
        }
        return SceneDataListener.IntStringPair(params[0].toInt(), params[1])
    }

    private fun checkData(data: IniDataCheck?): Boolean {
        // A missing row fails, so check returns -1 for an unknown id.
        if (data == null) return false
        val curTime = System.currentTimeMillis()
        // lastRefreshTime starts at 0, so the first call always reloads.
        if (lastRefreshTime < curTime - 1000) { // 1秒刷新一次
            paramCache.loadBatteryInfo()
            lastRefreshTime = curTime
        }
        val checkList = ArrayList<SceneDataListener.IntStringPair>()
        checkParam(data.checkParam1)?.let {
            checkList.add(it)
        }
        checkParam(data.checkParam2)?.let {
            checkList.add(it)
        }
        checkParam(data.checkParam3)?.let {
            checkList.add(it)
        }
        checkParam(data.checkParam4)?.let {
            checkList.add(it)
        }
        for (i in 0 until checkList.size) {
            val item = checkList[i]
            if (data.relationType == 1) { // 与
                if (!paramCache.checkCondition(item.code, item.value)) {
                    return false
                }
            } else { // 或
                if (paramCache.checkCondition(item.code, item.value)) {
                    return true
                }
            }
        }
        // 与: 全部满足[true]; 其他: 无条件时[true], 否则没有校验通过[false]
        return data.relationType == 1 || checkList.size == 0
    }

    /**
     * @param id： id等于0 不做校验
     * @param chooseKey: 场景ID
     */
    fun check(id: Int, chooseKey: String? = null): Int {
        Logger3.instance.i("DataCheck", "check() called with: id = $id, chooseKey = $chooseKey")
        // While resources update, everything is blocked before any lookup.
        if (Scene.resUpdating) {
            return -1
        }
        // Id 0 skips the row lookup, conditions, play limits and the draw.
        if (id == 0) {
            return 1
        }
        val data = iniUtil.getByInt(id, IniDataCheck::class.java) // ini 配置
        if (!checkData(data)) { // 数据检查
            return -1
        }

        if (chooseKey != null) {
            val playCounter = SceneCdCache.getPlayNumCounter(chooseKey)
            // data is non-null here because checkData returns false for null.
            if (!withinPlayLimits(playCounter, data!!.totalNum, data.dayNum, data.sceneNum, data.playNum)) { // 轮播数量校验
                return -1
            }
        }

        val rand = Utils.randomInt(0, 100)
        // The comparison uses >, so a draw equal to percent still passes. For example, with
        // percent 30 a draw of 30 gives 1 and a draw of 31 gives 0.
        return if (rand > data!!.percent) { // 概率校验
            0
        } else {
            1
        }
    }
}
