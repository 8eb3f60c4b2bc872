/*
 * Checks SceneDataListener.checkCondition against conditions given as a data type plus a parameter
 * string. In that string, '|' separates alternative ranges and ',' separates the bounds of one
 * range or the fields of a loop. Battery state comes from a sticky ACTION_BATTERY_CHANGED
 * broadcast read by loadBatteryInfo. Weather comes from the shared UserData.userInfo. Time
 * conditions are built around the current clock.
 */
package com.wx.desktop.renderdesignconfig.ini

import android.content.Context
import android.content.Intent
import android.os.BatteryManager
import androidx.test.core.app.ApplicationProvider
import com.wx.desktop.renderdesignconfig.ini.constant.DataType
import com.wx.desktop.renderdesignconfig.model.UserData
import com.wx.desktop.renderdesignconfig.model.UserInfo
import java.util.Calendar
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The scene conditions of the wallpaper config: battery, charge type, weather, temperature, time ranges and loops. */
@RunWith(RobolectricTestRunner::class)
class SceneDataListenerTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val listener = SceneDataListener(context, null)

    private fun hhmm(cal: Calendar) = "%02d:%02d".format(cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE))

    @Test
    fun batteryAndChargeType() {
        context.sendStickyBroadcast(
            Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 45)
                .putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC)
        )
        // loadBatteryInfo must run after the sticky broadcast so that the listener sees level 45
        // of scale 100.
        listener.loadBatteryInfo()

        // 45/100 = 0.45 falls outside 0–0.2 but inside 0.4–0.5, so a single matching range is
        // enough.
        assertTrue(listener.checkCondition(DataType.POWER.value, "0,0.2|0.4,0.5"))
        assertFalse(listener.checkCondition(DataType.POWER.value, "0,0.2"))
        // With AC plugged in, the test expects charge type 3 to match and 4 not to.
        assertTrue(listener.checkCondition(DataType.CHARGETYPE.value, "3"))
        assertFalse(listener.checkCondition(DataType.CHARGETYPE.value, "4"))
    }

    @Test
    fun weatherAndTemperatureCountOnlyWithinAnHour() {
        UserData.userInfo = UserInfo().apply {
            weather = 3
            temperature = "26"
            dataUpdateTime = System.currentTimeMillis()
        }
        assertTrue(listener.checkCondition(DataType.WEATHER.value, "3"))
        // The temperature 26 lies only in the 20–30 range.
        assertTrue(listener.checkCondition(DataType.TEMPERATURES.value, "-5,10|20,30"))
        assertFalse(listener.checkCondition(DataType.TEMPERATURES.value, "-5,10"))

        // Data stamped two hours ago is expected to fail the check, even though the weather value
        // still matches.
        UserData.userInfo.dataUpdateTime = System.currentTimeMillis() - 2 * 3600 * 1000L
        assertFalse(listener.checkCondition(DataType.WEATHER.value, "3"))
    }

    @Test
    fun timeRangesAndLoops() {
        val now = Calendar.getInstance()
        val from = (now.clone() as Calendar).apply { add(Calendar.MINUTE, -1) }
        val to = (now.clone() as Calendar).apply { add(Calendar.MINUTE, 1) }
        // The window spans one minute either side of now; when it crosses midnight, the test
        // returns early without asserting.
        if (from.get(Calendar.DAY_OF_YEAR) != to.get(Calendar.DAY_OF_YEAR)) return // around midnight the range splits
        val window = "${hhmm(from)},${hhmm(to)}"
        // Maps Calendar's Sunday=1..Saturday=7 to Monday=1..Sunday=7: Monday (DAY_OF_WEEK 2) reads
        // index 1 and gives 1, and Sunday gives 7.
        val weekday = intArrayOf(7, 1, 2, 3, 4, 5, 6)[now.get(Calendar.DAY_OF_WEEK) - 1]

        assertTrue(listener.checkCondition(DataType.TIME.value, "00:00,00:00|$window"))
        assertTrue(listener.checkCondition(DataType.WEEK_TIME_LOOP.value, "$weekday,$window"))
        // weekday % 7 + 1 is the next day, wrapping 7 to 1, so it never equals today.
        assertFalse(listener.checkCondition(DataType.WEEK_TIME_LOOP.value, "${weekday % 7 + 1},$window"))
        assertTrue(listener.checkCondition(DataType.MONTH_TIME_LOOP.value, "${now.get(Calendar.DAY_OF_MONTH)},$window"))
        // Calendar.MONTH counts from 0, hence the + 1 for the month-day form.
        assertTrue(listener.checkCondition(DataType.YEAR_TIME_LOOP.value, "${now.get(Calendar.MONTH) + 1}-${now.get(Calendar.DAY_OF_MONTH)},$window"))
        val padded = "%d-%02d-%02d".format(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH))
        assertTrue(listener.checkCondition(DataType.ABS_TIME_LOOP.value, "$padded,$window"))
        // A past date fails even though the time window matches.
        assertFalse(listener.checkCondition(DataType.ABS_TIME_LOOP.value, "2000-01-01,$window"))
        // An unknown data type is false.
        assertFalse(listener.checkCondition(99, "1"))
    }
}
