/*
 * Handles the notification's action broadcast. When both the action and the extra match, it
 * installs the saved APK if its md5 passes AppUpdateManager.isApkValid. It then removes the
 * notification whether or not the install ran.
 */
package com.wx.desktop.common.appupdate

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationManagerCompat
import logging.Logger3

/**
 * 通知Receiver, 接收点击通知按钮的事件, 并通知 AppUpdateManager 继续完成更新
 */
class UpdateNotifyReceiver: BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != "ipspace_update_intent_action") {
            return
        }
        val extras = intent.extras
        // The extra repeats the action string set in showUpdateNotification. A missing bundle
        // fails this check, and the notification is then left in place.
        if (extras?.getString("update_intent_extra_key") == "ipspace_update_intent_action") {
            val saved = getSavedUpdateInfo()
            if(AppUpdateManager.isApkValid(saved?.md5)) {
                Logger3.instance.d("AppUpdateManager", "UpdateNotifyReceiver fulfill for installing, go for it")
                installApk(context)
            } else {
                Logger3.instance.e("AppUpdateManager", "UpdateNotifyReceiver apk file not found")
            }
            // Cancels by the id used when posting, and does so even when the APK check fails.
            NotificationManagerCompat.from(context).cancel(239849823)
        }
    }
}
