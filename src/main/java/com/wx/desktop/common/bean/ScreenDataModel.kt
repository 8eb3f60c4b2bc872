package com.wx.desktop.common.bean

/**
 * All fields default to zero and stay mutable, so equals and hashCode change whenever a field is
 * updated.
 */
data class ScreenDataModel(
    var continueUseRecordTime: Long = 0,//连续使用开始时间
    var reFlushDataTime: Long = 0,//数据刷新时间
    var recordDataTime: Long = 0,//数据记录时间
    var screenOnTime: Long = 0,// 这一次开屏时间
    var screenOffTime: Long = 0,//这一次的 熄屏时间
    var userPresentTime: Long = 0,//这一次的解锁时间

    var todayScreenOnCount: Int = 0,//今日开屏次数
    var todayUserPresentCount: Int = 0,//今日解锁次数
    var todayUseDuration: Int = 0,//今日累计使用时长
    var nowUseDuration: Int = 0,//单次使用时长

    var sinceLastScreenOnDuration: Int = 0,//上次开屏至今时长
    var sinceLastUserPresentDuration: Int = 0,//上一次解锁至今时长
)
