package com.wx.open.brocast

import android.content.Intent
import android.os.BatteryManager
import com.misadex.download.StandIn
import com.misadex.ipspace.AppHost
import com.wx.desktop.common.resupdate.RoleResManager
import com.wx.desktop.common.util.SpUtils
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * The home registers the system receiver (main process): a screen-on is counted in the saved screen data;
 * a screen-off starts the silent role-resource check, whose updates are fetched from the server and unpacked.
 */
@RunWith(RobolectricTestRunner::class)
class SystemReceiverTest {
    @Before
    fun setUp() {
        StandIn.use()
    }

    @After
    fun tearDown() = StandIn.close()

    /** Runs the looper until [done] or 20 s have passed. */
    private fun runUntil(done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + 20_000
        while (!done() && System.currentTimeMillis() < end) AppHost.runLooper(200)
        return done()
    }

    private fun screenOnCount() = SpUtils.getNewScreenData().let { if (it.isNullOrEmpty()) -1 else JSONObject(it).getInt("todayScreenOnCount") }

    @Test
    fun screenOnIsCountedInScreenData() {
        StandIn.openHome()
        // registering starts today's data with the current screen-on (writes are debounced by 2 s)
        assertTrue(runUntil { screenOnCount() == 1 })

        AppHost.app.sendBroadcast(Intent(Intent.ACTION_SCREEN_ON))
        assertTrue(runUntil { screenOnCount() == 2 })
    }

    @Test
    fun phoneDataIsAnsweredBeforeTheFirstSave() {
        StandIn.openHome()
        // nothing written yet (a fresh install, before the debounced save)
        SpUtils.setNewScreenData("")
        assertTrue(JSONObject(StandIn.jsHelper().getUsePhoneData()).has("phoneCount"))
    }

    @Test
    fun newDayKeepsTheDaysArchivedBefore() {
        val now = System.currentTimeMillis()
        val recorded = now - 30 * 3600_000L
        SpUtils.setUsePhoneData("""{"2020-01-01":{"recordTime":1577836800000,"todayUserPresentCount":"3","todayUseDuration":"60",""" +
            """"nowUseDuration":"20","todayScreenOnCount":"0","sinceLastScreenOnDuration":"0","sinceLastUserPresentDuration":"0"}}""")
        // the saved day was recorded a day ago and its 6:00 boundary has passed
        SpUtils.setNewScreenData("""{"reFlushDataTime":${now - 20 * 3600_000L},"recordDataTime":$recorded,"todayUserPresentCount":4,"todayUseDuration":600}""")
        val day = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(recorded)

        StandIn.openHome()
        assertTrue(runUntil { JSONObject(SpUtils.getUsePhoneData().ifEmpty { "{}" }).has(day) })
        assertTrue(JSONObject(SpUtils.getUsePhoneData()).has("2020-01-01"))
    }

    @Test
    fun screenOffFetchesTheRoleResourceUpdates() {
        StandIn.zip("roles/77/res1_2.zip", "res1.version" to "2", "role.txt" to "idle")
        @Suppress("DEPRECATION") // the phone charges
        AppHost.app.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC))
        StandIn.openHome()
        // the user turns silent download on in the home page
        StandIn.jsHelper().setSilentDownload("{\"isSilentDownloadOpen\":true}", "onSet")

        val asked = StandIn.calls("user/resVersionList").size
        AppHost.app.sendBroadcast(Intent(Intent.ACTION_SCREEN_OFF))

        assertTrue(runUntil { RoleResManager.getResVersion(77, 1) == 2 })
        assertEquals("idle", File(RoleResManager.getRoleDirPath(77), "role.txt").readText())
        assertEquals(asked + 1, StandIn.calls("user/resVersionList").size)
    }
}
