/*
 * Names the two prompt methods whose shown flag is stored, each under a key built from its name.
 */
package com.wx.desktop.common.appupdate

/**
 * 本地持久化存储 是否弹过通知 的Tag
 */
sealed class NotifyTag(val name: String) {
    object DesktopDialogTag: NotifyTag("DesktopDialog")
    object NotificationTag: NotifyTag("Notification")

    val notifiedKey = "updated_notify_is_showed_$name"
}
