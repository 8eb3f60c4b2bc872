package com.wx.desktop.renderdesignconfig

import android.content.Intent
import android.opengl.GLSurfaceView
import android.os.Environment
import android.os.Looper
import android.view.SurfaceHolder
import app.datastore.SendEventHelper
import com.misadex.ipspace.AppHost
import com.misadex.ipspace.wallpaper.WallpaperUtils
import com.wx.desktop.common.resupdate.RoleResManager
import com.wx.desktop.common.util.SpUtils
import com.wx.desktop.core.bean.EventActionBean
import com.wx.desktop.renderdesignconfig.scene.Scene
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowSurfaceView
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.util.ReflectionHelpers
import java.util.concurrent.LinkedBlockingQueue
import kotlin.concurrent.thread

/** The config wallpaper in process "wallpaper": its engine shows the chosen role's scene and changes it on the phone's events. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [LiveWallpaperServiceTest.PhoneGpu::class])
class LiveWallpaperServiceTest {

    @Test
    fun engineShowsRolesSceneAndChangesItOnEvents() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED) // a phone's shared storage
        // role 9's config as its download unpacks it: a base, a charge and a big-act scene (and a base scene of role 8)
        File(RoleResManager.instance.getExistingRoleDirPath(9), "wallpaper/wallpaper.json").apply {
            parentFile!!.mkdirs()
            writeText("""{"IniScene":{"key":["301","305","306","302"],"data":[
                {"sceneID":301,"sceneType":1,"roleID":9,"weight":10,"isDefault":1},
                {"sceneID":305,"sceneType":5,"roleID":9,"weight":10,"isDefault":1},
                {"sceneID":306,"sceneType":6,"roleID":9,"weight":10,"isDefault":1},
                {"sceneID":302,"sceneType":1,"roleID":8,"weight":10,"isDefault":1}]}}""")
        }
        SpUtils.setUserAppInfo("""{"accountID":1,"roleID":9}""") // the signed-in user chose role 9
        WallpaperUtils.saveVideoInfo(9, "key,iv")

        val engine = AppHost.startWallpaper(LiveWallpaperService::class.java) as LiveWallpaperService.WallpaperEngine
        val scene: Scene = ReflectionHelpers.getField(engine.getScene(), "scene")
        waitFor { scene.isInitialized() }
        assertEquals(9, scene.roleId)
        assertEquals(301, scene.sceneId)

        AppHost.app.sendBroadcast(Intent(Intent.ACTION_POWER_CONNECTED))
        waitFor { scene.sceneId == 305 }
        // the home asks for a scene: the engine's event subscriber hands it on
        SendEventHelper.sendEventToWallpaper(EventActionBean().apply { eventFlag = "APP_REQUEST_WALLPAPER_SCENE"; jsonData = "306" })
        waitFor { scene.sceneId == 306 }
        engine.run { onSurfaceDestroyed(surfaceHolder); onDestroy() } // the system ends it; its process ends with the test
    }

    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertEquals(true, condition())
    }

    /**
     * The host's part: the phone's GPU behind GLSurfaceView. Its GL thread (EGL is native code that Robolectric
     * lacks) calls the renderer and runs the queued events, about 60 frames a second; the GLES calls draw nothing.
     */
    @Implements(GLSurfaceView::class)
    class PhoneGpu : ShadowSurfaceView() {
        private var renderer: GLSurfaceView.Renderer? = null
        private val events = LinkedBlockingQueue<Runnable>()
        @Volatile private var size: Pair<Int, Int>? = null
        @Volatile private var paused = false
        @Volatile private var running = false

        @Implementation
        fun setRenderer(renderer: GLSurfaceView.Renderer) { this.renderer = renderer }

        @Implementation
        fun queueEvent(r: Runnable) { events.add(r) }

        @Implementation
        fun surfaceCreated(holder: SurfaceHolder) {
            running = true
            val app = RuntimeEnvironment.getApplication() // the process: it ends with the test
            thread(isDaemon = true, name = "GLThread") {
                renderer!!.onSurfaceCreated(null, null)
                var drawn: Pair<Int, Int>? = null
                while (running && app === RuntimeEnvironment.getApplication()) {
                    while (true) events.poll()?.run() ?: break
                    val s = size
                    if (s != null && s != drawn) renderer!!.onSurfaceChanged(null, s.first, s.second).also { drawn = s }
                    if (s != null && !paused) renderer!!.onDrawFrame(null)
                    Thread.sleep(16)
                }
            }
        }

        @Implementation
        fun surfaceChanged(holder: SurfaceHolder, format: Int, w: Int, h: Int) { size = w to h }

        @Implementation
        fun surfaceDestroyed(holder: SurfaceHolder) { running = false }

        @Implementation
        fun onPause() { paused = true }

        @Implementation
        fun onResume() { paused = false }

        @Implementation
        protected fun onDetachedFromWindow() { running = false }
    }
}
