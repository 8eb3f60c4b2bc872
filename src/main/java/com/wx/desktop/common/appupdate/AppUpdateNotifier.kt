/*
 * Posts a system notification telling the user an update is ready, with one action button that
 * sends a broadcast back to this package. It returns false without posting when notification
 * permission is missing, and true once the notification has been handed to the system. The
 * broadcast's action and extra must match what UpdateNotifyReceiver checks. The notification id
 * must match the one that receiver cancels.
 */
package com.wx.desktop.common.appupdate

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Build.VERSION.SDK_INT
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.wx.desktop.common.R
import logging.Logger3

// 显示通知
fun showUpdateNotification(appContext: Context): Boolean {
    // 检查通知权限
    if (ContextCompat.checkSelfPermission(appContext, Manifest.permission.POST_NOTIFICATIONS) !=
        PackageManager.PERMISSION_GRANTED
    ) {
        Logger3.instance.w("AppUpdateManager", "showUpdateNotification no notification permission, return")
        return false
    }

    // 初始化通知管理器
    val manager: NotificationManager = appContext.getSystemService(
        Context.NOTIFICATION_SERVICE
    ) as NotificationManager

    // 构建通知渠道
    val channelId = "ipspace_update_channel"
    // Channels exist only from Android 8. Creating a channel whose id already exists does not
    // duplicate it, so this runs on every call.
    if (SDK_INT >= Build.VERSION_CODES.O) {
        val channelName = appContext.getString(R.string.app_update_title)
        val channel = NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH)
        manager.createNotificationChannel(channel)
    }

    // 点击通知后触发的PendingIntent
    val intent = Intent().apply {
        // packageName指明自己
        `package` = appContext.packageName
        // The action and extra are the two values UpdateNotifyReceiver compares before acting, so
        // changing either one here requires the same change there.
        action = "ipspace_update_intent_action"
        putExtra("update_intent_extra_key", "ipspace_update_intent_action")
    }
    // Request code 10110 together with the intent identifies this PendingIntent. On S and later
    // only FLAG_IMMUTABLE is passed. Before S, FLAG_CANCEL_CURRENT also replaces any existing
    // matching PendingIntent.
    val pendingIntent = PendingIntent.getBroadcast(
        appContext,
        10110,
        intent,
        when {
            // Android 12 以上版本需要指定FLAG_IMMUTABLE / FLAG_MUTABLE
            SDK_INT >= Build.VERSION_CODES.S -> PendingIntent.FLAG_IMMUTABLE
            else -> PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE
        }
    )

    // 构建通知样式
    val notifyBuilder = NotificationCompat.Builder(appContext, channelId).apply {
        setContentTitle(appContext.getString(R.string.app_update_title))
        setContentText(appContext.getString(R.string.app_update_note))
        setSmallIcon(R.mipmap.ic_launcher_round)
        // No content intent is set, so only this action button sends the broadcast.
        addAction(0, appContext.getString(R.string.app_update_go), pendingIntent)
        setAutoCancel(true)
    }

    // 发出通知
    NotificationManagerCompat.from(appContext).notify(239849823, notifyBuilder.build())
    return true
}
