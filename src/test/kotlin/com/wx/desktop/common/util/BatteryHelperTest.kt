/*
 * Sends a sticky ACTION_BATTERY_CHANGED with USB plugged, at level 15 of scale 100, and reads it
 * through BatteryHelper to check the charge state derived from it. It then feeds charger extras to
 * parseChargeType and reads the resulting speed from the singleton.
 */
package com.wx.desktop.common.util

import android.app.Application
import android.content.Intent
import android.os.BatteryManager
import androidx.test.core.app.ApplicationProvider
import com.wx.desktop.common.bean.ChargeAction
import com.wx.desktop.common.bean.ChargeSpeedAction
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The battery state is read from the sticky battery broadcast, and the charge speed from the charger's extras. */
@RunWith(RobolectricTestRunner::class)
class BatteryHelperTest {
    @Test
    fun batteryStateAndChargeSpeed() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        @Suppress("DEPRECATION")
        app.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED)
            .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB)
            .putExtra(BatteryManager.EXTRA_LEVEL, 15)
            .putExtra(BatteryManager.EXTRA_SCALE, 100))

        // refreshBatteryInfo reads the sticky intent: level 15 over scale 100 gives 0.15, which
        // counts as low power, and USB plugged gives CHARGE_USB.
        val info = BatteryHelper.getInstance().refreshBatteryInfo(app)
        assertTrue(info.isCharge)
        assertEquals(ChargeAction.CHARGE_USB, info.chargeAction)
        assertEquals(0.15f, info.batteryPct, 0.001f)
        assertTrue(info.isLowPower)

        // A chargertechnology extra of 3 gives CHARGE_SLOW and 1 gives CHARGE_QUICK; the result is
        // stored on the singleton, not returned.
        BatteryHelper.parseChargeType(app, Intent().putExtra("chargertechnology", 3))
        assertEquals(ChargeSpeedAction.CHARGE_SLOW, BatteryHelper.getInstance().chargeSpeedAction)
        BatteryHelper.parseChargeType(app, Intent().putExtra("chargertechnology", 1))
        assertEquals(ChargeSpeedAction.CHARGE_QUICK, BatteryHelper.getInstance().chargeSpeedAction)
    }
}
