/*
 * Listens for screen-off, unlock, low-battery, power connect and disconnect, and an additional
 * battery-change broadcast, and maps each to an interaction type. Each mapped type is passed to
 * the consumer as a "SYSTEM_EVENT" EventObject whose jsonData is the Gson form of a PHONE_EVENT
 * trigger. register builds the receiver, registers it with the given context and returns it so it
 * can be unregistered.
 */
package com.wx.desktop.renderdesignconfig;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.misadex.ipspace.wallpaper.event.bean.EventObject;
import com.misadex.ipspace.wallpaper.event.InteractionEventType;
import com.misadex.ipspace.wallpaper.event.bean.TriggerMsgObject;
import com.misadex.ipspace.wallpaper.event.TriggerType;
import com.google.gson.Gson;
import com.wx.desktop.common.bean.ChargeSpeedAction;
import com.wx.desktop.common.util.BatteryHelper;

import androidx.core.util.Consumer;

import logging.Logger3;

public class WallpaperReceiver extends BroadcastReceiver {
    /**
     * Called synchronously from onReceive, once for each broadcast that maps to a type other than
     * NONE.
     */
    Consumer<EventObject> eventConsumer;

    public WallpaperReceiver(Consumer<EventObject> eventConsumer) {
        this.eventConsumer = eventConsumer;
    }

    public static WallpaperReceiver register(Context context, Consumer<EventObject> eventConsumer) {
        WallpaperReceiver receiver = new WallpaperReceiver(eventConsumer);
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        filter.addAction(Intent.ACTION_BATTERY_LOW);
        filter.addAction(Intent.ACTION_POWER_CONNECTED);
        filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        // This action is a plain string rather than a platform constant; onReceive matches it by
        // the same string.
        filter.addAction("android.intent.action.ADDITIONAL_BATTERY_CHANGED");
        context.registerReceiver(receiver, filter);
        return receiver;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        InteractionEventType triggerType = InteractionEventType.NONE;
        // Each action added in register has a case here; screen-off and any unlisted action map to
        // NONE and are only logged.
        switch (action) {
            case Intent.ACTION_USER_PRESENT: // 解锁
                triggerType = InteractionEventType.UNLOCK;
                break;
            case Intent.ACTION_POWER_CONNECTED: // 开始充电
                triggerType = InteractionEventType.CHARGE_START;
                BatteryHelper.setCharging(false);
                break;
            case Intent.ACTION_POWER_DISCONNECTED: // 结束充电
                triggerType = InteractionEventType.CHARGE_END;
                BatteryHelper.setCharging(true);
                break;
            case Intent.ACTION_BATTERY_LOW: // 低电量
                triggerType = InteractionEventType.LOW_POWER;
                break;
            case "android.intent.action.ADDITIONAL_BATTERY_CHANGED": // 电池信息发生变化
                // The intent is parsed into BatteryHelper first, so the charge-speed check below
                // reads the values from this broadcast.
                BatteryHelper.parseChargeType(context, intent); // 比如快充、慢充等
                // Only a quick-charge speed produces an event; any other speed leaves NONE, so
                // nothing is sent.
                if (BatteryHelper.getInstance().getBatteryInfo().chargeSpeedAction == ChargeSpeedAction.CHARGE_QUICK) {
                    triggerType = InteractionEventType.QUICK_CHARGE;
                }
                break;
            case Intent.ACTION_SCREEN_OFF: // 息屏
                triggerType = InteractionEventType.NONE;
                Logger3.log.i("WallpaperReceiver", "onReceive action" + action);
                break;
            default:
                triggerType = InteractionEventType.NONE;
                Logger3.log.i("WallpaperReceiver", " default onReceive action" + action);
                break;
        }
        // NONE means that no event is produced, and the consumer is not called.
        if (triggerType != InteractionEventType.NONE) {
            TriggerMsgObject triggerObj = new TriggerMsgObject(TriggerType.PHONE_EVENT, triggerType);
            EventObject eventObject = new EventObject();
            eventObject.eventFlag = "SYSTEM_EVENT";
            // jsonData holds the trigger type and the interaction type, serialized by Gson from
            // the fields of TriggerMsgObject.
            eventObject.jsonData = new Gson().toJson(triggerObj);
            eventConsumer.accept(eventObject);
        }
    }
}
