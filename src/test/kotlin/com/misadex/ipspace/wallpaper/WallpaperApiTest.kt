package com.misadex.ipspace.wallpaper

import android.app.WallpaperManager
import android.content.ComponentName
import android.os.Looper
import android.util.SparseArray
import com.misadex.download.StandIn
import com.misadex.ipspace.AppHost
import com.misadex.ipspace.SampleRole
import com.misadex.ipspace.wallpaper.engine.element.XElement
import com.misadex.ipspace.wallpaper.engine.element.XRectElement
import com.wx.desktop.common.resupdate.RoleResManager
import com.wx.desktop.common.util.SpUtils
import java.io.File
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
import org.robolectric.util.ReflectionHelpers

/**
 * The page's wallpaper controls: its wallpaper opens the system picker on the script wallpaper, which the user sets;
 * switching the role with the lock screen asked for shows it there too; closing from the page clears the system's wallpaper.
 */
@RunWith(RobolectricTestRunner::class)
class WallpaperApiTest {
    @Before
    fun setUp() { StandIn.use() }

    @After
    fun tearDown() = StandIn.close()

    @Test
    fun thePageOpensSwitchesAndClosesTheWallpaper() {
        StandIn.openHome()
        val page = StandIn.jsHelper()
        val system = WallpaperManager.getInstance(AppHost.app)
        fun use(role: Int, lock: Boolean) = page.useFunction("onUse", JSONObject().put("roleID", role).put("lock", lock)
            .put("wallpaper", true).put("phone", false).put("pendant", false).toString())

        use(7, false)
        AppHost.startActivities()
        assertEquals(ComponentName(AppHost.app, LiveWallpaperSvc::class.java), system.wallpaperInfo?.component)
        assertFalse(page.isLockWallpaperExits())

        use(8, true)
        assertTrue(page.isLockWallpaperExits())

        page.closeWallpaper()
        assertNull(system.wallpaperInfo)
    }

    /** The page uses a role with its wallpaper after its screen has gone: the app's context opens the picker instead. */
    @Test
    fun thePageSetsTheWallpaperAfterItsScreenHasGone() {
        StandIn.openHome()
        val page = StandIn.jsHelper()
        page.fragment.getHostActivity()!!.finish()
        AppHost.startActivities()

        page.useFunction("onUse", JSONObject().put("roleID", 7).put("lock", false)
            .put("wallpaper", true).put("phone", false).put("pendant", false).toString())
        AppHost.startActivities()
        assertEquals(ComponentName(AppHost.app, LiveWallpaperSvc::class.java), WallpaperManager.getInstance(AppHost.app).wallpaperInfo?.component)
    }

    /** The role's script draws a rect with alpha 51 of 255: the wallpaper shows it at that alpha. */
    @Test
    fun theRoleScriptsRectKeepsItsAlpha() {
        SampleRole.wallpaper(File(RoleResManager.instance.getExistingRoleDirPath(7)!!),
            "role.start = function () { Native.createRectElement(255, 0, 0, 51, 0, 0, 1, 10, 10); };")
        SpUtils.setUserAppInfo("""{"roleID":7}""")
        val manager = ReflectionHelpers.getField<EngineManager>(AppHost.startWallpaper(LiveWallpaperSvc::class.java), "engineManager")
        val end = System.currentTimeMillis() + 20_000
        while (!manager.sceneInited && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        val elements = ReflectionHelpers.getField<SparseArray<XElement<*>>>(manager, "elements")
        val rect = (0 until elements.size()).map { elements.valueAt(it) }.single { it is XRectElement }
        assertEquals(0.2f, rect.baseElement!!.opacity, 0.001f)
    }
}
