/*
 * Sends a series of system broadcasts to the registered receiver in the wallpaper process and
 * collects each EventObject it hands to the callback. It then checks the decoded trigger messages
 * in the order they arrived.
 */
package com.wx.desktop.renderdesignconfig

import android.content.Context
import android.content.Intent
import com.google.gson.Gson
import com.misadex.ipspace.AppHost
import com.misadex.ipspace.wallpaper.event.InteractionEventType
import com.misadex.ipspace.wallpaper.event.TriggerType
import com.misadex.ipspace.wallpaper.event.bean.EventObject
import com.misadex.ipspace.wallpaper.event.bean.TriggerMsgObject
import com.wx.desktop.common.util.BatteryHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import android.os.Looper

/** The config wallpaper's receiver turns unlock and charging broadcasts into SYSTEM_EVENT trigger messages. */
@RunWith(RobolectricTestRunner::class)
class WallpaperReceiverTest {
    @Test
    fun unlockAndChargingBecomePhoneEvents() {
        AppHost.startProcess("wallpaper")
        val context: Context = AppHost.app
        val events = mutableListOf<EventObject>()
        // register returns the receiver so the test can unregister it later, and each emitted
        // event is appended to events in order.
        val receiver = WallpaperReceiver.register(context) { events.add(it) }

        context.sendBroadcast(Intent(Intent.ACTION_USER_PRESENT))
        context.sendBroadcast(Intent(Intent.ACTION_POWER_CONNECTED))
        // Broadcasts are delivered on the main looper, so it is idled before any state is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(BatteryHelper.isCharging) // the charge scene may play again
        context.sendBroadcast(Intent(Intent.ACTION_POWER_DISCONNECTED))
        context.sendBroadcast(Intent(Intent.ACTION_SCREEN_OFF)) // no event
        shadowOf(Looper.getMainLooper()).idle()
        // The receiver is unregistered before the checks, so no later broadcast can add events.
        context.unregisterReceiver(receiver)

        assertTrue(BatteryHelper.isCharging)
        // Every event must carry the SYSTEM_EVENT flag, and its jsonData is parsed as a
        // TriggerMsgObject.
        val msgs = events.map {
            assertEquals("SYSTEM_EVENT", it.eventFlag)
            Gson().fromJson(it.jsonData, TriggerMsgObject::class.java)
        }
        // Four broadcasts were sent, but only three events are expected, in send order: unlock,
        // charge start and charge end.
        assertEquals(
            listOf(InteractionEventType.UNLOCK, InteractionEventType.CHARGE_START, InteractionEventType.CHARGE_END).map { it.value },
            msgs.map { it.phoneEventType }
        )
        // Each of the three messages must have the phone-event trigger type.
        assertTrue(msgs.all { it.msgType == TriggerType.PHONE_EVENT.value })
    }
}
