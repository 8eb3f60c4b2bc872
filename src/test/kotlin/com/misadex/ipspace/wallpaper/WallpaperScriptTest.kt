package com.misadex.ipspace.wallpaper

import android.os.Looper
import com.misadex.ipspace.wallpaper.engine.element.XRectElement
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The script wallpaper's job: the engine loads the shipped assets/v8js/wp.all.js into the JS
 * engine (J2V8 stand-in over Rhino), calls its start(), and the script drives the scene through
 * the global Native (JsNative): it creates its background element and reports the scene ready.
 */
@RunWith(RobolectricTestRunner::class)
class WallpaperScriptTest {

    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    @Test
    fun scriptStartsAndBuildsItsSceneThroughNative() {
        val service = Robolectric.setupService(LiveWallpaperSvc::class.java)
        val engine = service.onCreateEngine() as LiveWallpaperSvc.LiveEngine
        val manager = EngineManager(service.applicationContext, engine)
        manager.start(isPreview = true, isRestart = false)
        waitFor { manager.sceneInited }
        assertTrue(manager.sceneInited)
        assertFalse(manager.sceneEmpty)
        manager.destroyScene()
        waitFor { manager.sceneEmpty }
        assertTrue(manager.sceneEmpty)
    }
}
