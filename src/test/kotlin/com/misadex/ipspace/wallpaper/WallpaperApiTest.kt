package com.misadex.ipspace.wallpaper

import android.app.WallpaperManager
import android.content.ComponentName
import com.misadex.download.StandIn
import com.misadex.ipspace.AppHost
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
}
