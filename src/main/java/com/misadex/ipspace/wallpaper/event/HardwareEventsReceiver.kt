/*
 * Turns system hardware broadcasts into "SYSTEM_EVENT" messages for a caller-supplied consumer.
 * The broadcasts are unlock, low battery, power connect and disconnect, and, on ColorOS only, a
 * quick-charge battery update. Each action handler only records an InteractionEventType in a
 * variable shared with the listener. The listener, set last, publishes that type as Gson JSON of a
 * TriggerMsgObject and resets it to NONE.
 */
package com.misadex.ipspace.wallpaper.event

import android.content.Context
import android.content.Intent
import app.receiver2.register
import app.util.DeviceUtil
import com.misadex.ipspace.wallpaper.event.bean.InteractionEventType
import com.misadex.ipspace.wallpaper.event.bean.TriggerMsgObject
import com.misadex.ipspace.wallpaper.event.bean.TriggerType
import com.google.gson.Gson
import com.wx.desktop.common.bean.ChargeSpeedAction
import com.wx.desktop.common.receiver.SimpleActionReceiver
import com.wx.desktop.common.util.BatteryHelper

/**
 * 硬件事件接收
 */
object HardwareEventsReceiver {

    fun register(
        context: Context,
        eventObjectConsumer: (eventName: String, triggerMsg: String) -> Unit
    ): SimpleActionReceiver {
        return context.register("HardwareEventsReceiver") {
            // Shared by every handler and the listener; NONE means the current broadcast has
            // nothing to report.
            var interactionEventType : InteractionEventType = InteractionEventType.NONE

            put(Intent.ACTION_USER_PRESENT){
                interactionEventType = InteractionEventType.UNLOCK
            }
            put(Intent.ACTION_BATTERY_LOW){
                interactionEventType = InteractionEventType.LOW_POWER
            }
            put(Intent.ACTION_POWER_CONNECTED){
                interactionEventType = InteractionEventType.CHARGE_START
                //手机充电连接后,默认正常充电
                BatteryHelper.setCharging(false)
            }
            put(Intent.ACTION_POWER_DISCONNECTED){
                interactionEventType = InteractionEventType.CHARGE_END
                //手机充电连断开后,默认使用电池
                BatteryHelper.setCharging(true)
            }

            // 只有在适配了coloros的手机上触发
            if (DeviceUtil.isColorOs()){
                /*
                闪充：quick charge
                */
                put("android.intent.action.ADDITIONAL_BATTERY_CHANGED"){
                    BatteryHelper.parseChargeType(context, it)

                    // parseChargeType runs on every such broadcast, but only a CHARGE_QUICK result
                    // yields an event; otherwise the type stays NONE and the listener sends
                    // nothing.
                    if(BatteryHelper.getInstance().chargeSpeedAction ==  ChargeSpeedAction.CHARGE_QUICK){
                        interactionEventType = InteractionEventType.QUICK_CHARGE                    }
                }
            }

            //放在最后
            listener = {
                if (interactionEventType != InteractionEventType.NONE){
                    // For example, an unlock sends UNLOCK once; the reset to NONE afterwards stops
                    // a later broadcast that sets no type from resending it.
                    val triggerMsg = TriggerMsgObject(TriggerType.PHONE_EVENT, interactionEventType)
                    eventObjectConsumer.invoke("SYSTEM_EVENT", Gson().toJson(triggerMsg))
                }
                interactionEventType = InteractionEventType.NONE
            }
        }



    }


}
