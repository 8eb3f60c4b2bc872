package com.wx.support

import android.app.ActivityManager
import app.ping.PingHelper
import com.wx.desktop.common.util.SpUtils
import com.wx.desktop.core.exception.DataNotFoundException
import com.wx.desktop.core.exception.ReqRejectErr
import com.wx.desktop.core.util.ContextUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import runtime.AppRuntime

/**
 * The runtime (route "/support/support_provider") with no user stored on this device: a user is only
 * created from a valid (non-negative) server account id.
 */
@RunWith(RobolectricTestRunner::class)
class SupportProviderTest {

    @Test
    fun noUserAndNoValidAccountIdIsRejected() {
        val runtime = AppRuntime.getInstance()
        SpUtils.setUserAppInfo("") // no user on this device (the store outlives a test in this JVM)
        try {
            runtime.saveOrUpdateUserInfo(-1, "open", 7, 1)
            fail("expected ReqRejectErr")
        } catch (e: ReqRejectErr) {
            assertEquals(10004, e.code)
        }
        // nothing was saved
        assertNull(runtime.accountId)
        try {
            runtime.accountIdOrThrow
            fail("expected DataNotFoundException")
        } catch (e: DataNotFoundException) {
        }
    }

    /** The wallpaper's launch (LiveWallpaperService.onCreate calls it) turns the wallpaper switch on: its time is stamped. */
    @Test
    fun wallpaperLaunchStampsTheSwitch() {
        val before = System.currentTimeMillis()
        AppRuntime.getInstance().onWallpaperLaunch()
        assertTrue(SpUtils.getWallpaperSwitchUpdated() >= before)
    }

    /**
     * The ping (requestPing) with a user, role and machine id, the wallpaper off and the pendant running goes ahead
     * while the pendant shows (saved no-disturb state true), and not while do-not-disturb is on (saved false).
     */
    @Test
    fun pingFollowsThePendantsDoNotDisturb() {
        SpUtils.setUserAppInfo("")
        AppRuntime.getInstance().saveOrUpdateUserInfo(1001L, "open", 7, 1)
        SpUtils.setMachineId("m1")
        SpUtils.setCheckPlocy(true)
        val app = ContextUtil.getContext()
        // host: Android lists the pendant's process as running
        shadowOf(app.getSystemService(ActivityManager::class.java)).setProcesses(
            listOf(ActivityManager.RunningAppProcessInfo().apply { processName = "${app.packageName}:pendant" }))
        SpUtils.setNoDisturbState(true) // the pendant is switched on: do-not-disturb off
        assertTrue(PingHelper().checkPingState())
        SpUtils.setNoDisturbState(false) // do-not-disturb on: the pendant hides
        assertFalse(PingHelper().checkPingState())
    }
}
