package com.wx.desktop.renderdesignconfig

import android.app.Application
import android.os.Looper
import android.service.wallpaper.WallpaperService
import androidx.test.core.app.ApplicationProvider
import app.wallpaper.WallpaperRenderer
import com.misadex.ipspace.wallpaper.WallpaperUtils
import com.wx.desktop.common.util.SpUtils
import com.wx.desktop.core.util.ContextUtil
import com.wx.desktop.renderdesignconfig.scene.Scene
import java.io.File
import logging.Logger3
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.util.ReflectionHelpers

/** The config wallpaper service's engine starts a renderer on the chosen role's config and video key. */
@RunWith(RobolectricTestRunner::class)
class LiveWallpaperServiceTest {
    private val app: Application = ApplicationProvider.getApplicationContext()

    /** The system hands every engine its connection; a preview engine's says so. */
    private fun attachAsPreview(engine: WallpaperService.Engine) {
        val wrapperClass = Class.forName("android.service.wallpaper.WallpaperService\$IWallpaperEngineWrapper")
        val unsafeField = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe").apply { isAccessible = true }
        val unsafe = unsafeField.get(null)
        val wrapper = unsafe.javaClass.getMethod("allocateInstance", Class::class.java).invoke(unsafe, wrapperClass)
        ReflectionHelpers.setField(wrapper, "mIsPreview", true)
        ReflectionHelpers.setField(engine, "mIWallpaperEngine", wrapper)
    }

    @Test
    fun engineShowsTheRolesScene() {
        ShadowEnvironment.setIsExternalStorageEmulated(true)
        ContextUtil.setApplication(app)
        Logger3.init(app, null, null)
        File(app.getExternalFilesDir(""), "9/wallpaper/wallpaper.json").apply {
            parentFile!!.mkdirs()
            writeText("""{"IniScene":{"key":["301","302"],"data":[
                {"sceneID":301,"sceneType":1,"roleID":9,"weight":10,"isDefault":1},
                {"sceneID":302,"sceneType":1,"roleID":8,"weight":10,"isDefault":1}]}}""")
        }
        SpUtils.setUserAppInfo("""{"accountID":1,"roleID":9}""") // the signed-in user chose role 9
        WallpaperUtils.saveVideoInfo(9, "key,iv")

        val service = Robolectric.buildService(LiveWallpaperService::class.java).get()
        val engine = service.onCreateEngine()
        attachAsPreview(engine)
        engine.onCreate(engine.surfaceHolder)

        val renderer = (engine as LiveWallpaperService.WallpaperEngine).getScene()
        val scene: Scene = ReflectionHelpers.getField<Scene>(renderer, "scene")
        val end = System.currentTimeMillis() + 10_000
        while (!scene.isInitialized() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertTrue(scene.isInitialized())
        assertEquals(9, scene.roleId)
        assertEquals(301, scene.sceneId)
        renderer.destroy()
    }
}
