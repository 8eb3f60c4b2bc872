/*
 * Keeps update state in preferences: the last fetched update info as JSON, the time of the last
 * update check, and one shown flag for each NotifyTag.
 */
package com.wx.desktop.common.appupdate

import com.wx.desktop.core.httpapi.response.AppUpdateInfo
import logging.Logger3
import app.datastore.PreferenceUtil

/*
 * 更新相关的本地存储
 */

// 获取持久化存储信息
fun getSavedUpdateInfo(): AppUpdateInfo? {
    val saved = PreferenceUtil.getString("saved_update_info", null)
    return AppUpdateInfo.of(saved)
}

// 存储信息
fun saveUpdateInfo(updateInfo: AppUpdateInfo?) {
    if (updateInfo != null) {
        PreferenceUtil.putString("saved_update_info", updateInfo.json)
    } else {
        // Passing null removes the entry, so getSavedUpdateInfo then passes null to
        // AppUpdateInfo.of.
        PreferenceUtil.remove("saved_update_info")
    }
}

// 更新时间是否过期（6小时）
fun checkUpdateTimeExpired(): Boolean {
    val current = System.currentTimeMillis()
    val last = PreferenceUtil.getLong("check_app_update_time", 0)
    // 21600000 ms is 6 hours. With no stored time, last is 0, so the first call returns true. A
    // true result also stores the current time, so a second call within 6 hours returns false.
    if (current - last > 21600000L) {
        // 存储时间
        PreferenceUtil.putLong("check_app_update_time", current)
        return true
    }
    return false
}

// 检查是否已弹出过tag对应的通知
fun NotifyTag.isNotified(): Boolean {
    return PreferenceUtil.getBoolean(notifiedKey, false)
}

// 设置弹过标记
fun NotifyTag.setNotified(value: Boolean = true) {
    // The key comes from the tag's name, so each tag's flag is stored separately.
    PreferenceUtil.putBoolean(notifiedKey, value)
}

// 清除通知方式的标记
fun clearNotifyMarks() {
    NotifyTag.NotificationTag.setNotified(false)
    NotifyTag.DesktopDialogTag.setNotified(false)
    Logger3.instance.d("AppUpdateManager","clear all previous notify method mark")
}
