/*
 * Tracks screen state from system broadcasts by setting UserSession flags, reporting screen on/off
 * events through EventReporter, and notifying the PendantManager when the user unlocks. Screen-on
 * sets the screen-on-locked flag; screen-off records that a screen-off happened and clears that
 * flag; user-present clears it and then calls onUserPresent.
 */
package com.misadex.ipspace.pd.controller.event;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.misadex.ipspace.pd.controller.PendantManager;

import session.UserSession;

import stats.EventReporter;

import logging.Logger3;

/**
 * 监听是否关屏（Intent.ACTION_SCREEN_OFF / Intent.ACTION_SCREEN_ON / Intent.ACTION_USER_PRESENT）事件
 */
public class ScreenStatusReceiver extends BroadcastReceiver {
    private final PendantManager pendantManager;

    public ScreenStatusReceiver(PendantManager pendantManager) {
        this.pendantManager = pendantManager;
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_SCREEN_ON.equals(action)) {
            // 屏幕点亮
            Logger3.INSTANCE.d("ScreenStatusReceiver", " 亮屏");
            UserSession.setScreenOnLocked(true);
            EventReporter.report("ScreenStatusReceiver", "screen_on_event");

        } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            Logger3.INSTANCE.d("ScreenStatusReceiver", " 锁屏");
            UserSession.setScreenOffOccurred(true);
            // Cleared here so a screen-off never leaves the screen-on-locked flag set from an
            // earlier screen-on.
            UserSession.setScreenOnLocked(false);
            EventReporter.report("ScreenStatusReceiver", "screen_off_event");


        } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
            // 解锁
            Logger3.INSTANCE.d("ScreenStatusReceiver", " 解锁");
            // Unlocking ends the screen-on-but-locked state before the pendant manager is told.
            UserSession.setScreenOnLocked(false);
            pendantManager.onUserPresent();
        }

    }
}
