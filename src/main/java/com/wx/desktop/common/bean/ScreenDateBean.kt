package com.wx.desktop.common.bean

/** The older stored form of the screen data; ScreenDataManager turns it into [ScreenDataModel]. */
data class ScreenDateBean(
    val continue_use_record_time: Long = 0,
    val reFlush_data_time: Long = 0,
    val record_data_time: Long = 0,
    val next_screen_on: Long = 0,
    val last_time_screen_off: Long = 0,
    val last_time_present: Long = 0,
    val today_screen_times: Int = 0,
    val today_user_present: Int = 0,
    val today_use_time: Int = 0,
    val now_use_time: Int = 0,
)
