package com.wx.desktop.common.bean

import androidx.annotation.Keep
import com.wx.desktop.core.httpapi.model.IniUrgeGuide

/**
 *    desc   :强引导的各种数据的缓存类
 */
@Keep
data class ForceGuideDataBean(
    //全部的引导配置列表
    var guideConfigList: List<IniUrgeGuide> = mutableListOf(),
    //用户的行为时间
    var userActionTime: Long = 0L,
    //开关
    var urgeGuideSwitch: Boolean = false,
    //是不是在强引导的状态中
    var guideState: Boolean = false,
    //引导的次数和时间
    var guideTimesAndTime: String? = null,
    //在引导状态持续了多长时间
    var inGuideStateTimeMil: Long = 0L,
    //是否要切换到非引导状态
    var gotoUnGuideState: Boolean = false,
)
