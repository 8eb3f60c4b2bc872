/*
 * Turns power and battery broadcasts into calls on a PowerEventListener given at construction.
 * Each intent is logged, its "chargertechnology" extra is read (1 when absent), and the action
 * chooses which listener callback gets that value. Battery-changed and unrecognised actions call
 * no callback.
 */
package com.misadex.ipspace.pd.controller.event;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import power.PowerEventListener;

import logging.Logger3;

/**
 * 监听充电连接/断开（ACTION_POWER_CONNECTED / ACTION_POWER_DISCONNECTED）以及电量低/恢复（ACTION_BATTERY_LOW / ACTION_BATTERY_OKAY）事件
 */
public class PowerConnectionReceiver extends BroadcastReceiver {

    /**
     * May be null; every callback call is guarded, so with a null listener the receiver only logs.
     */
    private final PowerEventListener listener;

    public PowerConnectionReceiver(PowerEventListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) return;
        String action = intent.getAction();
        Logger3.INSTANCE.i("PowerConnReceiver", "onReceive: " + action);

        // Read before the switch so every branch passes the same value, e.g. an intent without the
        // extra passes 1.
        int chargingTechnology = intent.getIntExtra("chargertechnology", 1);
        switch (action) {
            case Intent.ACTION_POWER_CONNECTED:
                if (listener != null) listener.onPowerConnected(chargingTechnology);// 物理连接充电
                break;
            case Intent.ACTION_POWER_DISCONNECTED:
                if (listener != null) listener.onPowerDisconnected(chargingTechnology);// 物理断开充电
                break;
            case Intent.ACTION_BATTERY_CHANGED:
                // 电量变化不处理
                break;
            case Intent.ACTION_BATTERY_LOW:
                if (listener != null) listener.onBatteryLow(chargingTechnology);
                break;
            case Intent.ACTION_BATTERY_OKAY:
                if (listener != null) listener.onBatteryOkay(chargingTechnology);
                break;
            default:
                Logger3.INSTANCE.i("PowerConnReceiver", "onReceive switch default action =" + action);
                break;
        }

    }
}
