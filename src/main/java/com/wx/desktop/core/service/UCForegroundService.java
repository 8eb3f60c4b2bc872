/*
 * Posts a foreground notification built from the app name, an ongoing-status string and the round
 * launcher icon when the service is created, and removes it when the service is destroyed. Binding
 * is refused, so the service is only used through start calls.
 */
package com.wx.desktop.core.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import app.util.ForegroundServiceUtil;

import logging.Logger3;

public class UCForegroundService extends Service {


    @Override
    public void onCreate() {
        super.onCreate();
        Logger3.log.i("UCForegroundService", "onCreate " + this.getClass().getCanonicalName());
        ForegroundServiceUtil.startForegroundNotification(this,
                com.wx.desktop.core.R.string.app_name,
                com.wx.desktop.core.R.string.application_on_going,
                com.wx.desktop.core.R.mipmap.ic_launcher_round
        );
    }

    @Override
    public void onDestroy() {
        Logger3.log.i("UCForegroundService", "service onDestroy " + this.getClass().getCanonicalName());
        // The foreground notification is removed before super.onDestroy, while the service is
        // still alive.
        ForegroundServiceUtil.stopForegroundCompat(this);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
