package com.misadex.ipspace.wallpaper

import android.content.Intent
import android.os.Looper
import android.os.PowerManager
import android.service.wallpaper.WallpaperService
import app.datastore.PreferenceUtil
import app.datastore.SendEventHelper
import com.misadex.ipspace.AppHost
import com.misadex.ipspace.R
import com.misadex.ipspace.SampleRole
import com.misadex.ipspace.wallpaper.event.InteractionEventType
import com.wx.desktop.common.resupdate.RoleResManager
import com.wx.desktop.common.util.SpUtils
import com.wx.desktop.core.bean.EventActionBean
import com.wx.desktop.core.util.ContextUtil
import java.io.File
import java.time.Duration
import java.util.concurrent.atomic.AtomicReference
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowSystemProperties
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers

/**
 * The script wallpaper in process "wallpaper": LiveWallpaperSvc's engine starts EngineManager, which runs the
 * shipped assets/v8js/wp.all.js (J2V8 stand-in over Rhino); the script shows the chosen role's wallpaper image
 * and runs the role's script from the role's directory, where the app puts the role's downloads.
 */
@RunWith(RobolectricTestRunner::class)
class WallpaperScriptTest {
    /** A role's wallpaper as its download unpacks it: the image and the role's scene script. */
    private fun role(id: Int, script: String) = SampleRole.wallpaper(File(RoleResManager.instance.getExistingRoleDirPath(id)!!), script)

    private var engine: WallpaperService.Engine? = null

    @After
    fun stopWallpaper() {
        AppHost.close() // the system ends the wallpaper; its process ends with the test
    }

    private fun start(): EngineManager {
        SpUtils.setUserAppInfo("""{"roleID":7}""") // the signed-in user's chosen role
        val engine = AppHost.startWallpaper(LiveWallpaperSvc::class.java).also { engine = it }
        val manager = ReflectionHelpers.getField<EngineManager>(engine, "engineManager")
        waitFor { manager.sceneInited }
        return manager
    }

    @Test
    fun showsRoleImageAndRunsRoleScript() {
        val dir = role(7, "role.start = function () { role.from = dir; }; role.onEvent = function (id, json) { role.last = json; };")
        val manager = start()
        assertEquals(dir.path, js(manager, "Scene.role.from"))
        assertEquals(File(dir, "wallpaper.png").path, manager.getElement(int(js(manager, "Scene.image")))!!.resSrc)
        waitFor { js(manager, "Scene.imageShown") == true } // decoded and drawn
        // the phone's events reach the role's script
        AppHost.app.sendBroadcast(Intent(Intent.ACTION_POWER_CONNECTED))
        waitFor { "\"phoneEventType\":${InteractionEventType.CHARGE_START.value}" in js(manager, "Scene.role.last").toString() }
        // a role change as it reaches the wallpaper process: the new role's wallpaper
        val dir8 = role(8, "role.start = function () { role.from = dir; };")
        SendEventHelper.sendEventToWallpaper(EventActionBean().apply { eventFlag = "wallpaperChangeRole"; jsonData = "8" })
        waitFor { js(manager, "Scene.role.from") == dir8.path }
        assertEquals(File(dir8, "wallpaper.png").path, manager.getElement(int(js(manager, "Scene.image")))!!.resSrc)
    }

    /** Screen off empties the scene; screen on shows the role's wallpaper again. */
    @Test
    fun screenOnAfterScreenOffShowsRoleAgain() {
        role(7, "")
        val manager = start()
        val power = shadowOf(AppHost.app.getSystemService(PowerManager::class.java))
        power.setIsInteractive(false)
        engine!!.onVisibilityChanged(false)
        waitFor { manager.sceneEmpty && js(manager, "Scene.image") == 0 }
        power.setIsInteractive(true)
        engine!!.onVisibilityChanged(true)
        waitFor { !manager.sceneEmpty && int(js(manager, "Scene.image")) > 0 }
    }

    /** On a device whose heap class the process nears (16 MB), the memory monitor restarts the JS engine, which runs the script again. */
    @Test
    fun lowMemoryRestartsScriptInNewRuntime() {
        role(7, "role.start = function () { $COUNT_START };")
        AppHost.startProcess("wallpaper")
        ShadowSystemProperties.override("dalvik.vm.heapsize", "16m")
        val manager = start()
        waitFor { PreferenceUtil.getInt("starts", 0) == 2 && manager.sceneInited }
    }

    /** After a restart the script's timers in the new runtime still fire. */
    @Test
    fun scriptTimersFireAfterRestart() {
        role(7, "role.start = function () { $COUNT_START setTimer(10, false, function () { role.ticked = true; }); };")
        AppHost.startProcess("wallpaper")
        ShadowSystemProperties.override("dalvik.vm.heapsize", "16m")
        val manager = start()
        waitFor { PreferenceUtil.getInt("starts", 0) == 2 } // the second start is the new runtime's
        val runtime = manager.runtime
        val ticked = AtomicReference<Any?>()
        // queued until the new runtime has started, then run on its JS thread
        waitFor {
            runtime.executeAfterStartOrEnqueue { ticked.set(runtime.v8!!.executeScript("Scene.role && Scene.role.ticked")) }
            ticked.get() == true
        }
    }

    /** The role's script sends a GET and a POST at once: each answer carries the id the script gave its request. */
    @Test
    fun roleScriptsRequestsAreAnsweredWithTheirIds() {
        val server = MockWebServer().apply { dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = MockResponse().setBody(request.path!!) } }
        role(7, """role.got = {}; role.start = function () { setTimer(10, false, function () {
            Native.httpGet("a", "${server.url("/a")}", ""); Native.httpPost("b", "${server.url("/b")}", "", "{}"); }); };
            role.onEvent = function (id, json) { if (id === "onNativeHttpResponse") { var r = JSON.parse(json); role.got[r.reqId] = r.data; } };""")
        SpUtils.setCheckPlocy(true)
        AppHost.startProcess("wallpaper")
        ContextUtil.getInitializer().initSensitiveActors() // the main process's, as there once its user has agreed
        val manager = start()
        waitFor { js(manager, "Scene.role.got.a + ',' + Scene.role.got.b") == "/a,/b" }
        server.shutdown()
    }

    /** A phone set to Chinese without a region gets the Simplified texts. */
    @Test
    @Config(qualifiers = "zh")
    fun chineseWithoutRegionGetsSimplifiedTexts() {
        role(7, "")
        assertEquals("sc", js(start(), "Native.getOverseaSupportLanguageCode()"))
    }

    /** Without a chosen role the engine starts nothing and tells the user. */
    @Test
    fun noRoleShowsToastAndStartsNothing() {
        SpUtils.setUserAppInfo("")
        val engine = AppHost.startWallpaper(LiveWallpaperSvc::class.java)
        assertEquals(AppHost.app.getString(R.string.wallpaper_start_no_role_id), ShadowToast.getTextOfLatestToast())
        assertNull(ReflectionHelpers.getField<Any?>(engine, "engineManager"))
    }

    /** Evaluates an expression in the script's runtime, on its JS thread. */
    private fun js(manager: EngineManager, expr: String): Any? {
        val result = AtomicReference<Any?>(NONE)
        manager.runtime.executeDirectly { result.set(manager.runtime.v8!!.executeScript(expr)) }
        waitFor { result.get() !== NONE }
        return result.get()
    }

    private fun int(v: Any?) = (v as Number).toInt()

    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (condition()) return
            Thread.sleep(20)
        }
        throw AssertionError("timed out")
    }

    companion object {
        private val NONE = Any()

        /** Counts the role script's starts, one a runtime, in the app's preferences (a restart may come before a test's first look). */
        private const val COUNT_START = "Native.setSpInt(\"starts\", Native.getSpInt(\"starts\") + 1);"
    }
}
