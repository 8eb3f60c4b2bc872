/*
 * Turns push notifications on or off to match status, passing the application context.
 */
package com.wx.desktop.bathmos.ui.webview

import push.PushService
import android.app.Application

internal suspend fun BathMosWebInterface.setPushNotificationStatusTask(
    status: Boolean,
    pushManager: PushService,
    context: Application
) {
    if (status) {
        pushManager.enablePush(context)
    } else {
        pushManager.disablePush(context)
    }
}
