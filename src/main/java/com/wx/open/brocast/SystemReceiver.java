/*
 * Listens for system screen-on, screen-off and user-present broadcasts and forwards each to the
 * screen-data manager, the pendant and other app services. register builds the receiver with the
 * initializer context, subscribes it to four actions and starts the screen-info setup on the
 * RxJava IO scheduler. onReceive dispatches by action: an unlock sends a type "1" ping, signals
 * the pendant and updates unlock info; screen off updates screen-off info and hands off to the
 * resource manager; screen on refreshes the wallpaper, updates screen-on info and signals the
 * pendant. The configuration-changed action is subscribed but falls to the default case and does
 * nothing. The pendant info and runtime are looked up on first use and then cached.
 */
package com.wx.open.brocast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.wx.desktop.common.util.ScreenDataManager;
import com.wx.desktop.core.util.ContextUtil;

import io.reactivex.schedulers.Schedulers;

import logging.Logger3;

import runtime.AppRuntime;

import container.AppContainer;

import app.AppContext;

import pendant.PendantApi2;
import pendant.PendantInfo;

public class SystemReceiver extends BroadcastReceiver {
    private PendantInfo pendantInfo;
    private AppRuntime appRuntime;
    private final AppContext appContext;

    public SystemReceiver(AppContext appContext) {
        this.appContext = appContext;
    }

    public static void register(Context context) {
        SystemReceiver systemReceiver = new SystemReceiver(ContextUtil.getInitializer());
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        filter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);

        // Screen on and off broadcasts reach only receivers registered at runtime, so this call is
        // what makes them arrive. Delivery lasts as long as the registering context.
        context.registerReceiver(systemReceiver, filter);
        // 初始化屏幕信息
        Schedulers.io().scheduleDirect(SystemReceiver::refreshScreenDataAsync);
    }

    /**
     * Fetched on the first event and cached, so later events reuse the same PendantInfo instance.
     */
    private PendantInfo getPendantInfo() {
        if (pendantInfo == null) {
            pendantInfo = PendantApi2.PROVIDER.get().getPendantInfo();
        }
        return pendantInfo;
    }

    private AppRuntime getAppRuntime() {
        if (appRuntime == null) {
            appRuntime = AppRuntime.getInstance();
        }
        return appRuntime;
    }

    private static void refreshScreenDataAsync() {
        ScreenDataManager.Companion.getInstance().initScreenInfo();
    }

    private void handleUserPresent() {
        getPendantInfo().onEvent("onPresent");
        ScreenDataManager.Companion.getInstance().updateUnlockInfo();
    }

    private void recordUnlock() {
        getAppRuntime().sendPingByType("1");
    }

    private void handleScreenOff() {
        Logger3.logger.i("SystemReceiver", "onScreenOff() called");
        ScreenDataManager.Companion.getInstance().updateScreenOffInfo();
        // Screen off starts the silent role-resource check of the app container's resource manager.
        AppContainer.get().commonResManager().handleScreenOff();
    }

    private void handleScreenOn() {
        Logger3.logger.i("SystemReceiver", "onScreenOn() called");
        // The wallpaper is refreshed before the screen-on info is updated and before the pendant
        // is notified.
        appContext.getWallpaperController().refresh();
        ScreenDataManager.Companion.getInstance().updateScreenOnInfo();
        getPendantInfo().onEvent("screenOn");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A broadcast without an action is ignored.
        if (intent.getAction() == null) {
            return;
        }
        switch (intent.getAction()) {
            case Intent.ACTION_USER_PRESENT:
                // The unlock ping is sent before the pendant event and the unlock info update.
                recordUnlock();
                handleUserPresent();
                break;
            case Intent.ACTION_SCREEN_OFF:
                handleScreenOff();
                break;
            case Intent.ACTION_SCREEN_ON:
                handleScreenOn();
                break;
            default:
                break;
        }
    }
}
