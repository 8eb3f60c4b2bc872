package app.wallpaper

import android.app.Application
import android.content.Intent
import android.os.BatteryManager
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.wx.desktop.core.util.ContextUtil
import com.wx.desktop.renderdesignconfig.model.UserInfo
import java.io.File
import logging.Logger3
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment

/**
 * The config wallpaper's renderer loads the role's <files>/<roleId>/wallpaper/wallpaper.json and picks the
 * scene by type: first-enter on a fresh start, then charge, low power or base by the battery.
 */
@RunWith(RobolectricTestRunner::class)
class WallpaperRendererTest {
    private lateinit var app: Application

    @Before
    fun setUp() {
        app = ApplicationProvider.getApplicationContext()
        ShadowEnvironment.setIsExternalStorageEmulated(true)
        ContextUtil.setApplication(app)
        Logger3.init(app, null, null)
        val scenes = listOf(101 to 1, 102 to 2, 104 to 4, 105 to 5)
        val data = scenes.joinToString(",") { (id, type) ->
            """{"sceneID":$id,"sceneType":$type,"roleID":7,"weight":10,"isDefault":1}"""
        }
        val keys = scenes.joinToString(",") { "\"${it.first}\"" }
        File(app.getExternalFilesDir(""), "7/wallpaper/wallpaper.json").apply {
            parentFile!!.mkdirs()
            writeText("""{"IniScene":{"key":[$keys],"data":[$data]}}""")
        }
    }

    private fun battery(level: Int, plugged: Int) {
        app.sendStickyBroadcast(
            Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_PLUGGED, plugged)
        )
    }

    /** Starts a renderer for role 7 and returns the id of the scene it shows. */
    private fun sceneShown(restored: Boolean): Int {
        val errors = mutableListOf<Exception>()
        val renderer = WallpaperRenderer(app, restored, UserInfo().apply { roleID = 7 }, "key,iv") { errors.add(it) }
        val end = System.currentTimeMillis() + 10_000
        while (!renderer.scene.isInitialized() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertTrue("scene not initialized, errors=$errors", renderer.scene.isInitialized())
        val id = renderer.scene.sceneId
        renderer.destroy()
        return id
    }

    @Test
    fun sceneIsChosenByType() {
        battery(80, 0)
        assertEquals(102, sceneShown(restored = false))
        assertEquals(101, sceneShown(restored = true))
        battery(80, BatteryManager.BATTERY_PLUGGED_AC)
        assertEquals(105, sceneShown(restored = true))
        battery(10, 0)
        assertEquals(104, sceneShown(restored = true))
    }
}
