package com.misadex.ipspace.wallpaper

import android.os.Looper
import android.view.SurfaceHolder
import com.misadex.ipspace.DesktopApiProvider
import com.wx.desktop.common.util.SpUtils
import com.wx.desktop.core.util.ContextUtil
import com.wx.support.AppImp
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The script wallpaper: LiveWallpaperSvc makes its engine, the engine starts EngineManager, which
 * loads the shipped assets/v8js/wp.all.js into the JS engine (J2V8 stand-in over Rhino) and calls
 * its start(); the script drives the scene through the global Native (JsNative → ElementApi →
 * wallpaper elements → SceneManager → RenderScene).
 */
@RunWith(RobolectricTestRunner::class)
class WallpaperScriptTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        ContextUtil.setApplication(app)
        AppImp(app, "wallpaper").run {
            setFinder(DesktopApiProvider(app))
            ContextUtil.setInitializer(this)
        }
        SpUtils.setUserAppInfo("""{"roleID":7}""")
    }

    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(20)
        }
        throw AssertionError("timed out")
    }

    @Test
    fun serviceStartsEngineAndScriptBuildsScene() {
        val service = Robolectric.setupService(LiveWallpaperSvc::class.java)
        val engine = service.onCreateEngine() as LiveWallpaperSvc.LiveEngine
        engine.onCreate(SurfaceHolderStub())
        val manager = engine.javaClass.getDeclaredField("engineManager").let { it.isAccessible = true; it.get(engine) as EngineManager }
        waitFor { manager.sceneInited }
        assertTrue(manager.sceneInited)
    }
}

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
