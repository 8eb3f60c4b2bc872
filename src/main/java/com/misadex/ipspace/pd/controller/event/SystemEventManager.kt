/*
 * Keeps the pendant's system receivers registered at most once per instance: register and
 * unregister are synchronized on the instance and check the registered flag, so repeated calls do
 * nothing. Power events come back from PowerConnectionReceiver through the PowerEventListener
 * callbacks here, which forward an event name and the charging technology to the script via
 * sendEventToJs.
 */
package com.misadex.ipspace.pd.controller.event

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.misadex.ipspace.pd.controller.PendantController
import com.wx.desktop.common.util.BatteryHelper
import logging.Logger3
import power.PowerEventListener

/**
 * Registers the pendant's three system receivers while a controller runs: screen on/off/unlock
 * (ScreenStatusReceiver), power connected/disconnected and battery low/okay (PowerConnectionReceiver,
 * passed on to the script's onEvent) and the charger technology for fast charging
 * (ChargeTechnologyReceiver).
 */
class SystemEventManager(
    private val context: Context,
    private val controller: PendantController
) : PowerEventListener {
    /**
     * The receivers are created once, so unregister hands Android the same instances that register
     * used.
     */
    private val screenReceiver = ScreenStatusReceiver(controller.manager)
    /**
     * Passing this routes the receiver's callbacks to the on-methods below.
     */
    private val powerReceiver = PowerConnectionReceiver(this)
    private val chargeReceiver = ChargeTechnologyReceiver()
    private var registered = false

    @Synchronized
    fun register() {
        if (registered) return
        context.registerReceiver(screenReceiver, IntentFilter().apply {
            addAction(Intent.ACTION_SCREEN_ON)
            addAction(Intent.ACTION_SCREEN_OFF)
            addAction(Intent.ACTION_USER_PRESENT)
        })
        context.registerReceiver(powerReceiver, IntentFilter().apply {
            addAction(Intent.ACTION_POWER_CONNECTED)
            addAction(Intent.ACTION_POWER_DISCONNECTED)
            addAction(Intent.ACTION_BATTERY_LOW)
            addAction(Intent.ACTION_BATTERY_OKAY)
        })
        // Battery-changed is a sticky broadcast, so the receiver may get the current battery
        // intent right after registering.
        context.registerReceiver(chargeReceiver, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
        registered = true
        Logger3.i("SystemEventManager", "register: receivers registered")
    }

    @Synchronized
    fun unregister() {
        if (!registered) return
        // Cleared before the loop, so a later register registers all three again even if an
        // unregister below fails.
        registered = false
        for (receiver in listOf(screenReceiver, powerReceiver, chargeReceiver)) {
            try {
                context.unregisterReceiver(receiver)
            } catch (e: IllegalArgumentException) {
                Logger3.w("SystemEventManager", "unregister: $e")
            }
        }
    }

    override fun onPowerConnected(chargingTechnology: Int) {
        BatteryHelper.setCharging(true)
        // The technology is sent as its decimal string, so 2 goes out as "2".
        controller.sendEventToJs("power_connected", chargingTechnology.toString())
    }

    override fun onPowerDisconnected(chargingTechnology: Int) {
        BatteryHelper.setCharging(false)
        controller.sendEventToJs("power_disconnected", chargingTechnology.toString())
    }

    override fun onBatteryLow(chargingTechnology: Int) {
        controller.sendEventToJs("battery_low", chargingTechnology.toString())
    }

    override fun onBatteryOkay(chargingTechnology: Int) {
        controller.sendEventToJs("battery_okay", chargingTechnology.toString())
    }
}
