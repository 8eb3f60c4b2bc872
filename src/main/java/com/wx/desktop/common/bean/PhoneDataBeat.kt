package com.wx.desktop.common.bean

/** One day of phone use as uploaded to the server (durations in minutes). */
data class PhoneDataBeat(
    val recordTime: Long,
    val todayUserPresentCount: String,
    val todayUseDuration: String,
    val nowUseDuration: String,
    val todayScreenOnCount: String,
    val sinceLastScreenOnDuration: String,
    val sinceLastUserPresentDuration: String,
)
