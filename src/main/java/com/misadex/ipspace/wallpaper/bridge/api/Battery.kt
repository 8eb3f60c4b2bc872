/*
 * Reports battery state as plain numbers, strings and booleans, all read from the shared
 * BatteryHelper instance. getBatteryStatus refreshes that helper from the context first, while the
 * other getters read whatever the helper currently holds without refreshing.
 */
package com.misadex.ipspace.wallpaper.bridge.api

import android.content.Context
import com.wx.desktop.common.bean.BatteryChargeInfo
import com.wx.desktop.common.bean.ChargeSpeedAction
import com.wx.desktop.common.util.BatteryHelper
import logging.Logger3

class Battery(@JvmField val context: Context) {

    /**
     * 1: charging, 2: low power, 0: neither, -1: the battery info could not be read.
     */
    fun getBatteryStatus(): Int {
        return try {
            val re: BatteryChargeInfo = BatteryHelper.getInstance().refreshBatteryInfo(context)
            // Charging is checked first, so a battery that is both charging and low reports 1, not
            // 2.
            return if (re.isCharge) 1
            else if (re.isLowPower) 2
            else 0
        } catch (e: Throwable) {
            Logger3.e("Battery", "getBatteryStatus: ", e)
            -1
        }
    }

    fun getChargeSpeed(): String {
        // A null speed action is reported as the CHARGE_OUT name, so callers always get a non-null
        // string.
        return if (BatteryHelper.getInstance().chargeSpeedAction != null) {
            BatteryHelper.getInstance().chargeSpeedAction.name
        } else {
            ChargeSpeedAction.CHARGE_OUT.name
        }
    }

    fun getBatteryPercent(): Double {
        return BatteryHelper.getInstance().batteryPercent.toDouble()
    }

    fun getBatteryIsChargeOut(): Boolean {
        return BatteryHelper.isCharging
    }
}
