/*
 * Writes role 7's wallpaper config in the wallpaper process and sets the battery by sticky
 * broadcasts. It then checks scene choice, trigger cooldowns and play counts, big-act selection,
 * and content death timing. Each renderer is polled on the main looper until its scene is
 * initialised, then destroyed so the next call starts fresh.
 */
package app.wallpaper

import android.app.Application
import android.content.Intent
import android.os.BatteryManager
import android.os.Looper
import com.misadex.ipspace.AppHost
import com.misadex.ipspace.wallpaper.event.InteractionEventType
import com.misadex.ipspace.wallpaper.event.TriggerType
import com.misadex.ipspace.wallpaper.engine.element.XElement
import com.misadex.ipspace.wallpaper.event.bean.TriggerMsgObject
import com.oplus.renderdesign.element.BaseElement
import com.wx.desktop.renderdesignconfig.scene.TriggerCheck
import com.wx.desktop.renderdesignconfig.model.UserInfo
import com.wx.desktop.renderdesignconfig.scene.content.ContentBase
import event.EventKeys
import event.SceneEventListener
import java.io.File
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The config wallpaper's renderer loads the role's <files>/<roleId>/wallpaper/wallpaper.json and picks the
 * scene by type: first-enter on a fresh start, then charge, low power or base by the battery.
 */
@RunWith(RobolectricTestRunner::class)
class WallpaperRendererTest {
    private lateinit var app: Application

    @Before
    fun setUp() {
        // The process is started before the application is read, so app belongs to the wallpaper
        // process.
        AppHost.startProcess("wallpaper")
        app = AppHost.app
        // scenes: base, first enter, low power, charge, and two big acts whose data check allows two plays each
        val scenes = listOf(101 to 1, 102 to 2, 104 to 4, 105 to 5, 201 to 6, 202 to 6)
        // Each scene belongs to role 7 with weight 10 and isDefault 1; only the type-6 big acts
        // point at data check 9, and the others use checkID 0.
        val data = scenes.joinToString(",") { (id, type) ->
            """{"sceneID":$id,"sceneType":$type,"roleID":7,"weight":10,"isDefault":1,"checkID":${if (type == 6) 9 else 0}}"""
        }
        // The key array lists the scene ids as quoted strings, in the same order as the data
        // array.
        val keys = scenes.joinToString(",") { "\"${it.first}\"" }
        // These fields are shared by the data check and both triggers, so those entries differ
        // only in id, type, param1, coolTime and totalNum.
        val noLimit = """"dayNum":-1,"sceneNum":-1,"playNum":-1,"percent":100"""
        File(app.getExternalFilesDir(""), "7/wallpaper/wallpaper.json").apply {
            parentFile!!.mkdirs()
            writeText(
                """{"IniScene":{"key":[$keys],"data":[$data]},
                "IniDataCheck":{"key":["9"],"data":[{"id":9,"checkParam1":"","checkParam2":"","checkParam3":"","checkParam4":"","relationType":1,"totalNum":2,$noLimit}]},
                "IniTrigger":{"key":["5","6"],"data":[
                  {"iD":5,"type":1,"param1":2,"coolTime":60,"totalNum":-1,$noLimit},
                  {"iD":6,"type":6,"param1":3,"coolTime":0,"totalNum":2,$noLimit}]}}"""
            )
        }
    }

    /**
     * Sticky, so a renderer created later still reads it; scale 100 makes level a percentage, and
     * plugged 0 means on battery.
     */
    private fun battery(level: Int, plugged: Int) {
        app.sendStickyBroadcast(
            Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_PLUGGED, plugged)
        )
    }

    /** Starts a renderer for role 7 and waits for its scene. */
    private fun start(restored: Boolean): WallpaperRenderer {
        val errors = mutableListOf<Exception>()
        // Failures the renderer reports go into errors, which the assertion message prints if the
        // scene never initialises.
        val renderer = WallpaperRenderer(app, restored, UserInfo().apply { roleID = 7 }, "key,iv") { errors.add(it) }
        val end = System.currentTimeMillis() + 10_000
        // Loading happens off the test thread. Idling the main looper and sleeping lets posted
        // work run, for up to 10 s.
        while (!renderer.scene.isInitialized() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertTrue("scene not initialized, errors=$errors", renderer.scene.isInitialized())
        return renderer
    }

    /** The id of the scene a new renderer shows. */
    private fun sceneShown(restored: Boolean): Int {
        val renderer = start(restored)
        // The id is read before destroy, while the scene is still live.
        val id = renderer.scene.sceneId
        renderer.destroy()
        return id
    }

    @Test
    fun sceneIsChosenByType() {
        // Trace: unplugged at 80% on a fresh start shows first-enter 102, restored shows base 101,
        // AC-plugged shows charge 105, and 10% unplugged shows low power 104.
        battery(80, 0)
        assertEquals(102, sceneShown(restored = false))
        assertEquals(101, sceneShown(restored = true))
        battery(80, BatteryManager.BATTERY_PLUGGED_AC)
        assertEquals(105, sceneShown(restored = true))
        battery(10, 0)
        assertEquals(104, sceneShown(restored = true))
    }

    @Test
    fun triggersKeepCooldownsAndPlayCounts() {
        battery(80, 0)
        val renderer = start(restored = true)
        val sceneManager = renderer.scene.getSceneManager()
        var fired = 0
        // Each lambda counts one firing and returns true; fired is checked against the total
        // below.
        val unlock = TriggerCheck(sceneManager, 5, "unlock") { fired++; true }
        val playCount = TriggerCheck(sceneManager, 6, "count") { fired++; true }
        fun msg(type: InteractionEventType) = TriggerMsgObject(TriggerType.PHONE_EVENT, type)

        // SCREEN_ON does not match trigger 5. The first UNLOCK matches and starts its 60 s
        // cooldown, so an UNLOCK right after is rejected.
        assertFalse(unlock.matchTriggerMsg(msg(InteractionEventType.SCREEN_ON)))
        assertTrue(unlock.matchTriggerMsg(msg(InteractionEventType.UNLOCK)))
        assertFalse("cooling down for 60 s", unlock.matchTriggerMsg(msg(InteractionEventType.UNLOCK)))
        // With param1 3 and totalNum 2, the test expects only counts 3 and 4 to match trigger 6.
        assertEquals(listOf(false, true, true, false), listOf(2, 3, 4, 5).map { playCount.matchContentNum(it) })
        // a trigger id that the config lacks matches no event and no count
        val missing = TriggerCheck(sceneManager, 99, "missing") { fired++; true }
        assertFalse(missing.matchTriggerMsg(msg(InteractionEventType.UNLOCK)))
        assertFalse(missing.matchContentNum(5))
        // 3 = one unlock match plus the counts 3 and 4; the missing trigger never calls its
        // lambda.
        assertEquals(3, fired)

        // big acts: each chosen one plays, the last one is not repeated while another is free, two plays each at most
        assertEquals(0, renderer.getSceneStatus())
        assertEquals(0, renderer.getSceneStatus())
        assertEquals(-1, renderer.getSceneStatus())
        renderer.destroy()
    }

    @Test
    fun contentDiesWhenItsTimeRunsOut() {
        battery(80, 0)
        val renderer = start(restored = true)
        val sceneManager = renderer.scene.getSceneManager()
        val dead = mutableListOf<Any?>()
        // Records the data of each CONTENT_DEAD event; the test expects it to be the content
        // object itself.
        sceneManager.sceneState.addListener(EventKeys.CONTENT_DEAD, SceneEventListener { dead.add(it.data) })
        // a content whose dead rule is "2,50,50": it dies 50 ms after it starts
        val content = object : ContentBase<BaseElement, XElement<BaseElement>>(sceneManager, "1&1&1") {
            // Sets the dead rule directly instead of reading it from the config.
            override fun loadIniParams() { iniCommon.deadParam = "2,50,50" }
            override fun createElement() = start()
        }
        content.init()
        val end = System.currentTimeMillis() + 5_000
        while (dead.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)) // the scene's frame timer ticks
            Thread.sleep(20)
        }
        // Exactly one death, of this content, within the 5 s wait.
        assertEquals(listOf<Any?>(content), dead)
        renderer.destroy()
    }
}
