package com.misadex.ipspace.pd

import android.app.ActivityManager
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.graphics.Rect
import android.os.Looper
import android.os.SystemClock
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.view.WindowManagerGlobal
import android.widget.TextView
import app.pendant.PendantUtil
import app.pendant.timer.EventTimerManager
import com.misadex.download.StandIn
import com.misadex.ipspace.AppHost
import com.misadex.ipspace.SampleRole
import com.misadex.ipspace.pd.controller.PendantManager
import com.misadex.ipspace.pd.jsapi.bridge.dto.PendantAnimation
import com.misadex.ipspace.pd.view.pojo.BoxBean
import com.wx.desktop.api.pendant.StartPendantOption
import com.wx.desktop.common.util.SpUtils
import com.wx.desktop.core.app.data.model.UserInfo
import com.wx.desktop.core.util.ContextUtil
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSettings
import pendant.IPendantApi
import user.data.MmkvUserRepository
import java.io.File
import java.util.Calendar
import java.util.concurrent.TimeUnit

/**
 * The pendant as a signed-in user with a chosen role meets it: started from the main process through its
 * route, it runs in process "pendant" (FloatWindowsService, script pd.all.js), shows the role's Spine pet
 * from the role's directory, answers a tap with the role's text and a long press with its menu, and a role
 * change in the main process restarts it with the new role. The roles' resources are made small (SampleRole).
 */
@RunWith(RobolectricTestRunner::class)
class PendantTest {
    private val app get() = AppHost.app
    private var service: FloatWindowsService? = null

    @Before
    fun setUp() {
        ShadowSettings.setCanDrawOverlays(true)
        SpUtils.setCheckPlocy(true)
        MmkvUserRepository().saveCurrentUser(UserInfo(1001L).apply { roleID = ROLE })
        role(ROLE, "你好呀")
        role(ROLE2, "早上好")
    }

    /** Host: the test's end ends the pendant's process, its service destroyed as the system does. */
    @After
    fun tearDown() {
        service?.onDestroy()
        StandIn.close()
    }

    @Test
    fun petShowsAndAnswersTapAndLongPress() {
        val manager = startPendant()
        val pet = manager.pendantController!!.viewManager.spineWidget!!
        assertTrue("the role's skeleton loaded", pet.isLoadResFinished && pet.checkAnimationExists("tap"))
        touch(100)
        assertTrue(until { texts().contains("你好呀") })
        touch(1500)
        assertTrue("the menu shows", until { !pet.isSatelliteMenuNotShowing })
        assertFalse(shadowOf(service).isStoppedBySelf)
    }

    /** A bubble's link whose referer holds nested JSON opens the home with the whole referer. */
    @Test
    fun bubbleLinkOpensHomeWithItsWholeReferer() {
        val referer = """{"source":"pendant","extra":{"id":1}}"""
        PendantUtil.launchAppFromDp(app, "oaps://home?referer=$referer")
        assertEquals(referer, shadowOf(app).nextStartedActivity.getStringExtra("referer"))
    }

    /** A window within one hour (:00 to :30, two hours from now) does not hold now. */
    @Test
    fun timeWindowWithinOneHourDoesNotHoldAtOtherHours() {
        val hour = (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 2) % 24
        assertFalse(PendantUtil.checkInTimeScope(hour, 0, hour, 30))
    }

    /** First launch, no saved place: the pet's window lies on the screen and its touch window on the pet. */
    @Test
    fun petWindowSitsOnScreenAtFirstLaunch() {
        val pet = startPendant().pendantController!!.viewManager.spineWidget!!
        val display = app.getSystemService(WindowManager::class.java)!!.defaultDisplay
        val screen = Rect(0, 0, display.width, display.height)
        val anim = frame(pet.animWindowParams, screen)
        assertTrue("$anim on $screen", screen.contains(anim))
        assertTrue(anim.contains(frame(pet.touchWindowParams, screen)))
    }

    /** A rotation the script starts while another runs replaces it, and the script hears the new one end. */
    @Test
    fun aNewRotationReplacesTheRunningOneAndReportsItsEnd() {
        val views = startPendant().pendantController!!.viewManager.spineWidget!!.spineViewManager
        val turn = PendantAnimation(1000, 0, "linear", floatArrayOf(0f, 360f), true)
        var ended = 0
        views.startRotating(turn, false) { ended++ }
        views.startRotating(turn, false) { ended += 10 }
        AppHost.runLooper(3000)
        assertEquals(10, ended)
    }

    @Test
    fun roleChangeInMainRestartsWithNewRole() {
        val manager = startPendant()
        // host: Android lists the pendant's process as running
        shadowOf(app.getSystemService(ActivityManager::class.java)).setProcesses(
            listOf(ActivityManager.RunningAppProcessInfo().apply { processName = "${app.packageName}:pendant" }))
        AppHost.startProcess("main")
        ContextUtil.getInitializer().getRoleChangeMgr().updateRole(ROLE2, "role_select")
        val toPendant = generateSequence { shadowOf(app).nextStartedService }.first { it.hasExtra("event") }
        AppHost.startService(FloatWindowsService::class.java, toPendant)
        until { manager.pendantController?.roleId == ROLE2 && loaded(manager) }
        assertEquals(ROLE2, manager.pendantController!!.roleId)
        touch(100)
        assertTrue(until { texts().contains("早上好") })
    }

    /** The page turns do-not-disturb on: the pet hides, and stays hidden when the user leaves the home. */
    @Test
    fun thePagesDoNotDisturbHidesThePet() {
        StandIn.use()
        StandIn.openHome()
        val page = StandIn.jsHelper()
        page.useFunction("onUse", JSONObject().put("roleID", ROLE).put("lock", false).put("wallpaper", false)
            .put("phone", false).put("pendant", true).toString())
        val start = generateSequence { shadowOf(app).nextStartedService }.first { it.hasExtra("cmd_start") }
        service = AppHost.startService(FloatWindowsService::class.java, start)
        assertTrue(until { loaded(service!!.pendantManager) })
        val pet = service!!.pendantManager.pendantController!!.viewManager.spineWidget!!
        // host: Android lists the pendant's process as running
        shadowOf(app.getSystemService(ActivityManager::class.java)).setProcesses(
            listOf(ActivityManager.RunningAppProcessInfo().apply { processName = "${app.packageName}:pendant" }))
        AppHost.startProcess("main")
        page.closePendant()
        AppHost.startService(FloatWindowsService::class.java, shadowOf(app).nextStartedService)
        assertEquals(View.GONE, pet.viewsVisibility)
        AppHost.startProcess("main")
        AppHost.activities.forEach { it.pause().stop() } // host: the user goes to the desktop, the home stops
        AppHost.startProcess("pendant")
        AppHost.runLooper(2000)
        assertEquals(View.GONE, pet.viewsVisibility)
    }

    /** A two-button bubble shows each button's own image: the second button gets the second image. */
    @Test
    fun twoButtonBubbleShowsTheSecondButtonsOwnImage() {
        val pet = startPendant().pendantController!!.viewManager.spineWidget!!
        val dir = File(app.cacheDir, "box").apply { mkdirs() }
        SampleRole.png(File(dir, "b1.png"), 2, 2)
        SampleRole.png(File(dir, "b2.png"), 6, 4)
        pet.showBoxDialog(BoxBean().apply { boxType = 3; txt = "去看看吧"; btnTxt1 = "好的"; btnTxt2 = "不了"
            btnImg1 = "b1"; btnImg2 = "b2" }, "${dir.path}/") { _, _ -> }
        val second = { windows().firstNotNullOfOrNull { it.findViewById<TextView>(R.id.btn_2_tv) } }
        assertTrue(until { (second()?.background as? BitmapDrawable)?.bitmap?.width == 6 })
    }

    /** Docking to the near edge from the left half of the screen docks the pet on the left edge. */
    @Test
    fun dockingToTheNearEdgeFromTheLeftHalfDocksLeft() {
        val pet = startPendant().pendantController!!.viewManager.spineWidget!!
        val width = app.getSystemService(WindowManager::class.java)!!.defaultDisplay.width
        pet.moveToPoint(width / 4, pet.touchWindowParams.y + pet.touchWindowParams.height / 2) // as the script's setPosition
        pet.dockingToNearEdge()
        assertTrue(until { pet.dockingState != -1 })
        assertEquals(31, pet.dockingState)
    }

    /** One event's absolute clocks for two states (as the script's setAbsEventClockObject): the current state's keeps ticking. */
    @Test
    fun oneEventsAbsoluteClocksForTwoStatesKeepTicking() {
        val controller = startPendant().pendantController!!
        var fired = 0
        controller.pendantState = 1
        controller.eventTimer.addAbsClock(EventTimerManager.ClockEntry(5, 1, { fired++ }, 2))
        controller.eventTimer.addAbsClock(EventTimerManager.ClockEntry(5, 1, { fired++ }, 3))
        controller.pendantState = 2
        val looper = shadowOf(Looper.getMainLooper())
        repeat(650) { if (fired == 0) looper.idleFor(100, TimeUnit.MILLISECONDS) }
        Thread.sleep(1100) // host: the second passes on the wall clock too, which the timer reads
        looper.idleFor(1, TimeUnit.SECONDS)
        assertEquals(2, fired)
    }

    @Test
    fun roleWithoutResourcesStopsThePendant() {
        startPendant(ROLE2 + 1)
        assertTrue(shadowOf(service).isStoppedBySelf)
    }

    /** A role's pendant folder without its Spine folder fails the script's resource check. */
    @Test
    fun pendantFolderWithoutSpineFolderFailsTheResourceCheck() {
        val dir = File(app.getExternalFilesDir(null), "$ROLE/pendant")
        File(dir, "spine").deleteRecursively()
        assertFalse(PendantUtil.checkPendantDir(dir.path, "spine"))
    }

    @Test
    fun noOverlayPermissionStartsNothing() {
        ShadowSettings.setCanDrawOverlays(false)
        IPendantApi.getApi().startPendant(app, "test", StartPendantOption(false, true, ROLE))
        assertNull(shadowOf(app).nextStartedService)
    }

    private fun startPendant(role: Int = ROLE): PendantManager {
        IPendantApi.getApi().startPendant(app, "test", StartPendantOption(false, true, role))
        val start: Intent = shadowOf(app).nextStartedService
        service = AppHost.startService(FloatWindowsService::class.java, start)
        until { loaded(service!!.pendantManager) || shadowOf(service).isStoppedBySelf }
        return service!!.pendantManager
    }

    private fun loaded(manager: PendantManager) = manager.pendantController?.viewManager?.spineWidget?.isLoadResFinished == true

    /** Runs the looper until [done] holds (the script and loads run on the app's threads), for a bounded time. */
    private fun until(done: () -> Boolean): Boolean {
        repeat(40) { if (done()) return true; AppHost.runLooper(500) }
        return done()
    }

    /** A finger on the pet's touch window for [ms], then lifted. */
    private fun touch(ms: Long) {
        val layer = windows().last { shadowOf(it).onTouchListener != null }
        val t = SystemClock.uptimeMillis()
        layer.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        AppHost.runLooper(ms)
        layer.dispatchTouchEvent(MotionEvent.obtain(t, t + ms, MotionEvent.ACTION_UP, 10f, 10f, 0))
        AppHost.runLooper(300)
    }

    /** Where the system places a window of [p] on [screen]. */
    private fun frame(p: WindowManager.LayoutParams, screen: Rect) =
        Rect().also { Gravity.apply(p.gravity, p.width, p.height, screen, p.x, p.y, it) }

    private fun windows(): List<View> = WindowManagerGlobal.getInstance().windowViews.filter { it.isAttachedToWindow }

    private fun texts() = windows().flatMap { AppHost.texts(it) }

    /** A role's pendant resources as its download unpacks them into `<role dir>`. */
    private fun role(id: Int, tapText: String) = SampleRole.pendant(File(app.getExternalFilesDir(null), "$id"), tapText)

    companion object {
        private const val ROLE = 7
        private const val ROLE2 = 8
    }
}
