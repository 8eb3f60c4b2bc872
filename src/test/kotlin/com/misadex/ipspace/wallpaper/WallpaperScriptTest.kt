package com.misadex.ipspace.wallpaper

import android.content.ComponentName
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.SurfaceHolder
import app.ipc.IpcServer
import com.misadex.ipspace.DesktopApiProvider
import com.misadex.ipspace.R
import com.misadex.ipspace.ipc.server.ProcessDataService
import com.misadex.ipspace.wallpaper.event.bean.InteractionEventType
import com.wx.desktop.common.util.SpUtils
import com.wx.desktop.core.util.ContextUtil
import com.wx.support.AppImp
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ServiceController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemProperties
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import java.time.Duration
import java.util.concurrent.atomic.AtomicReference

/**
 * The script wallpaper: LiveWallpaperSvc makes its engine, the engine starts EngineManager, which
 * loads the shipped assets/v8js/wp.all.js into the JS engine (J2V8 stand-in over Rhino) and calls
 * its start(); the script drives the scene through the global Native (JsNative → ElementApi →
 * wallpaper elements → SceneManager → RenderScene). Events reach the script's onEvent.
 */
@RunWith(RobolectricTestRunner::class)
class WallpaperScriptTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private var engine: LiveWallpaperSvc.LiveEngine? = null
    private lateinit var server: ServiceController<ProcessDataService>

    @Before
    fun setUp() {
        // a device whose large heap class (512 MB) the test JVM's heap stays well below
        ShadowSystemProperties.override("dalvik.vm.heapsize", "512m")
        // the main process's app context, whose IPC service the wallpaper process connects to
        ContextUtil.setApplication(app)
        ContextUtil.initializer = AppImp(app, "main").apply { setFinder(DesktopApiProvider(app)) }
        server = Robolectric.buildService(ProcessDataService::class.java).create()
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, ProcessDataService::class.java), server.get().onBind(Intent())
        )
        // the wallpaper process
        ContextUtil.initializer = AppImp(app, "wallpaper").apply { setFinder(DesktopApiProvider(app)) }
        SpUtils.setUserAppInfo("""{"roleID":7}""")
    }

    @After
    fun tearDown() {
        engine?.let { if (EventBus.getDefault().isRegistered(it)) EventBus.getDefault().unregister(it) }
    }

    /** The service's engine starts EngineManager; the script's start() builds its scene through Native. */
    @Test
    fun serviceStartsEngineAndScriptBuildsScene() {
        val manager = startEngine()
        assertFalse(manager.sceneEmpty)
        val ids = manager.sceneManager.resourceManager.elementIds
        assertTrue("the script's background rect is in the scene: $ids", ids.any { it.contains("rect") })
        assertEquals(true, js(manager, "Scene.background > 0"))
        // registration stops at the first JsNative method it can't match: the last one made it
        assertEquals("function", js(manager, "typeof Native.track"))
    }

    /** A script timer set through Native.addTimer calls back the script's invokeTimerCallback. */
    @Test
    fun scriptTimerFires() {
        val manager = startEngine()
        js(manager, "setTimer(30, false, function () { Scene.fired = true; })")
        waitFor { js(manager, "Scene.fired === true") == true }
    }

    /** A swipe, a hardware broadcast and an app event sent over IPC from the main process reach the script's onEvent. */
    @Test
    fun eventsReachScript() {
        val manager = startEngine()
        val t = SystemClock.uptimeMillis()
        engine!!.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100f, 500f, 0))
        engine!!.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 400f, 500f, 0))
        app.sendBroadcast(Intent(Intent.ACTION_POWER_CONNECTED))
        IpcServer.locator.locate().notifyProcessEvent("WALLPAPER_IPC_EVENT", Bundle().apply {
            putString("event_name", "eventbus")
            putString("event_flag", "APP_REQUEST_WALLPAPER_SCENE")
            putString("event_json", "{\"scene\":1}")
        })
        // the system hands the started intent (the event) to the running IPC service
        server.get().onStartCommand(generateSequence { shadowOf(app).nextStartedService }.last(), 0, 1)
        waitFor { (js(manager, "Scene.events.join('|')") as String).contains("APP_REQUEST_WALLPAPER_SCENE") }
        val events = js(manager, "Scene.events.join('|')") as String
        assertTrue(events, events.contains("\"phoneEventType\":${InteractionEventType.FLIP_RIGHT.value}"))
        assertTrue(events, events.contains("\"phoneEventType\":${InteractionEventType.CHARGE_START.value}"))
        assertTrue(events, events.contains("{\"scene\":1}"))
    }

    /** Visibility changes reach the script (here of the preview engine), which pauses the scene through Native. */
    @Test
    fun visibilityReachesScript() {
        val manager = startEngine(preview = true)
        js(manager, "Scene.visible = true")
        engine!!.onVisibilityChanged(false)
        waitFor { js(manager, "Scene.visible") == false }
    }

    /** On a device whose heap class the process nears (16 MB), the memory monitor restarts the JS engine, which runs the script again. */
    @Test
    fun lowMemoryRestartsScriptInNewRuntime() {
        ShadowSystemProperties.override("dalvik.vm.heapsize", "16m")
        val manager = startEngine(wait = false)
        val old = manager.runtime
        waitFor { manager.runtime !== old && manager.sceneInited }
        assertNotSame(old, manager.runtime)
        assertTrue(old.isShuttingDown)
    }

    /** Without a chosen role the engine starts nothing and tells the user. */
    @Test
    fun noRoleShowsToastAndStartsNothing() {
        SpUtils.setUserAppInfo("")
        val service = Robolectric.setupService(LiveWallpaperSvc::class.java)
        val engine = service.onCreateEngine() as LiveWallpaperSvc.LiveEngine
        attach(engine)
        engine.onCreate(SurfaceHolderStub())
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(app.getString(R.string.wallpaper_start_no_role_id), ShadowToast.getTextOfLatestToast())
        assertNull(ReflectionHelpers.getField<Any?>(engine, "engineManager"))
    }

    private fun startEngine(preview: Boolean = false, wait: Boolean = true): EngineManager {
        val service = Robolectric.setupService(LiveWallpaperSvc::class.java)
        val engine = service.onCreateEngine() as LiveWallpaperSvc.LiveEngine
        this.engine = engine
        attach(engine, preview)
        engine.onCreate(SurfaceHolderStub())
        val manager = ReflectionHelpers.getField<EngineManager>(engine, "engineManager")
        if (wait) waitFor { manager.sceneInited }
        return manager
    }

    /** What the system does when it binds an engine: its wrapper, which holds the preview flag. */
    private fun attach(engine: LiveWallpaperSvc.LiveEngine, preview: Boolean = false) {
        val wrapperClass = Class.forName("android.service.wallpaper.WallpaperService\$IWallpaperEngineWrapper")
        val unsafe = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe").apply { isAccessible = true }.get(null)
        val wrapper = unsafe.javaClass.getMethod("allocateInstance", Class::class.java).invoke(unsafe, wrapperClass)
        ReflectionHelpers.setField(wrapper, "mIsPreview", preview)
        ReflectionHelpers.setField(engine, "mIWallpaperEngine", wrapper)
    }

    /** Evaluates an expression in the script's runtime, on its JS thread. */
    private fun js(manager: EngineManager, expr: String): Any? {
        val result = AtomicReference<Any?>(NONE)
        manager.runtime.executeDirectly { result.set(manager.runtime.v8!!.executeScript(expr)) }
        waitFor { result.get() !== NONE }
        return result.get()
    }

    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (System.currentTimeMillis() < end) {
            // the main looper's clock moves on as the wall clock does (the scene's frame timer runs on it)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (condition()) return
            Thread.sleep(20)
        }
        throw AssertionError("timed out")
    }

    companion object {
        private val NONE = Any()
    }
}

/** The engine's surface holder; the engine draws nothing before the system gives it a surface. */
private class SurfaceHolderStub : SurfaceHolder {
    override fun addCallback(callback: SurfaceHolder.Callback?) {}
    override fun removeCallback(callback: SurfaceHolder.Callback?) {}
    override fun isCreating() = false
    override fun setType(type: Int) {}
    override fun setFixedSize(width: Int, height: Int) {}
    override fun setSizeFromLayout() {}
    override fun setFormat(format: Int) {}
    override fun setKeepScreenOn(screenOn: Boolean) {}
    override fun lockCanvas() = null
    override fun lockCanvas(dirty: android.graphics.Rect?) = null
    override fun unlockCanvasAndPost(canvas: android.graphics.Canvas?) {}
    override fun getSurfaceFrame() = android.graphics.Rect()
    override fun getSurface() = null
}
