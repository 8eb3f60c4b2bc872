/*
 * Handles the boot broadcast by starting the role's wallpaper or pendant launch when the app
 * context is available. When it is not, the receiver reports a boot event through the pendant API
 * provider instead. Any Exception thrown along the way is caught and logged, so it does not escape
 * onReceive.
 */
package com.wx.open.brocast;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.wx.desktop.api.pendant.IPendantApiProvider;
import com.wx.desktop.core.util.ContextUtil;

import logging.Logger3;

import app.AppContext;

/**
 * 接收开机广播
 */
public class OpBootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Logger3.Companion.i("OpBootReceiver", "BOOT_COMPLETED" + intent.getAction());
        Context applicationContext = context.getApplicationContext();
        try {
            // When the application context is not an Application, nothing beyond the first log
            // line happens.
            if (applicationContext instanceof Application) {
                Logger3.Companion.d("OpBootReceiver", "onReceive: BOOT_COMPLETED  Role onWallpaperOrPendantLaunch ");
                AppContext app = ContextUtil.getApp();
                if (app != null) {
                    app.getRole().onWallpaperOrPendantLaunch();
                } else {
                    // This fallback runs only when ContextUtil.getApp() returned null.
                    IPendantApiProvider.FACTORY.resolve().getEventReporter().onEvent("OpBootReceiverBOOT_COMPLETED");
                }
            }
        } catch (Exception e) {
            Logger3.Companion.e("OpBootReceiver", "onReceive: BOOT_COMPLETED handling failed", e);
        }
    }
}
