package com.wx.desktop.common.ini.constant

/** Setting events the home page reports to the pendant's plan checks ("ini_setting_event"). */
enum class SettingEventType {
    /** The user used a setting on the home page. */
    USE
}
