package com.wx.desktop.renderdesignconfig

import android.content.Intent
import android.os.Looper
import app.datastore.SendEventHelper
import com.misadex.ipspace.AppHost
import com.misadex.ipspace.SampleRole
import com.misadex.ipspace.wallpaper.WallpaperUtils
import com.wx.desktop.bathmos.ui.HomeServer
import com.wx.desktop.bathmos.ui.NewBathMosActivity
import com.wx.desktop.common.resupdate.RoleResManager
import com.wx.desktop.common.util.SpUtils
import com.wx.desktop.core.bean.EventActionBean
import com.wx.desktop.renderdesignconfig.scene.Scene
import com.wx.desktop.renderdesignconfig.scene.SceneContent
import com.wx.desktop.renderdesignconfig.scene.SceneObject
import com.wx.desktop.renderdesignconfig.scene.content.ContentSpine
import java.io.File
import java.util.concurrent.CountDownLatch
import org.json.JSONObject
import org.junit.After
import org.junit.FixMethodOrder
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.junit.runners.MethodSorters
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

/** The config wallpaper in process "wallpaper": its engine shows the chosen role's scene and changes it on the phone's events. */
@RunWith(RobolectricTestRunner::class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the scene case runs first, as it did while it was the only case
class LiveWallpaperServiceTest {
    @After
    fun tearDown() = AppHost.close()

    @Test
    fun engineShowsRolesSceneAndChangesItOnEvents() {
        // role 9's config as its download unpacks it: a base, a charge and a big-act scene (and a base scene of role 8)
        SampleRole.scenes(File(RoleResManager.instance.getExistingRoleDirPath(9)!!),
            Triple(301, 1, 9), Triple(305, 5, 9), Triple(306, 6, 9), Triple(302, 1, 8))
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
    }

    @Test
    fun newEngineGetsItsKeyWhenTheEngineItReplacedEnds() {
        // the server answers the key requests only once the old engine has ended
        val answer = CountDownLatch(1)
        val server = HomeServer { call, _ ->
            if (call == "user/querySecKey") JSONObject().put("secKey", "k9").put("iv", "v9").also { answer.await() } else null
        }
        server.start()
        try {
            SampleRole.scenes(File(RoleResManager.instance.getExistingRoleDirPath(9)!!), Triple(301, 1, 9))
            SpUtils.setUserAppInfo("""{"accountID":1,"roleID":9}""") // role 9, its key not yet fetched
            // the wallpaper is set from the home, after consent (the server refuses the key before it)
            AppHost.launch(NewBathMosActivity::class.java)
            AppHost.agreeConsent()
            val old = AppHost.startWallpaper(LiveWallpaperService::class.java)
            val engine = AppHost.startWallpaper(LiveWallpaperService::class.java) as LiveWallpaperService.WallpaperEngine
            old.onDestroy()
            answer.countDown()
            val scene: Scene = ReflectionHelpers.getField(engine.getScene(), "scene")
            waitFor { scene.getSceneManager().key == "k9" }
        } finally {
            server.stop()
        }
    }

    @Test
    fun spineChangeWithAPlayLimitOfOnePlaysOnce() {
        // role 9's base scene shows a spine (with the pendant's files) that changes on unlock: to "tap" twice,
        // which data check 9 allows once in all, else to "tap" three times
        val roleDir = File(RoleResManager.instance.getExistingRoleDirPath(9)!!)
        SampleRole.pendant(roleDir, "")
        val params = """"deadDisappearParam":"","deadParam":"","pos":"","moveParam":"","scaleParam":"","delayTime":"","appearParam":"""""
        val noLimit = """"dayNum":-1,"sceneNum":-1,"playNum":-1,"percent":100"""
        File(roleDir, "wallpaper/wallpaper.json").apply { parentFile.mkdirs() }.writeText(
            """{"IniScene":{"key":["301"],"data":[{"sceneID":301,"sceneType":1,"roleID":9,"weight":10,"isDefault":1}]},
            "IniSceneContent":{"key":["1"],"data":[{"sceneID":301,"order":1,"content1":"0,2,1"}]},
            "IniSceneSpine":{"key":["1"],"data":[{"iD":1,"res":"../pendant/spine/role","animationName":"idle","changeID":1,$params}]},
            "IniSpineChange":{"key":["1"],"data":[{"iD":1,"triggerID":"5","checkParam1":"9,2,tap","checkParam2":"0,3,tap","checkParam3":"","checkParam4":"","checkParam5":"","checkParam6":""}]},
            "IniTrigger":{"key":["5"],"data":[{"iD":5,"type":1,"param1":2,"coolTime":0,"totalNum":-1,$noLimit}]},
            "IniDataCheck":{"key":["9"],"data":[{"id":9,"checkParam1":"","checkParam2":"","checkParam3":"","checkParam4":"","relationType":1,"totalNum":1,$noLimit}]}}"""
        )
        SpUtils.setUserAppInfo("""{"accountID":1,"roleID":9}""")
        WallpaperUtils.saveVideoInfo(9, "key,iv")
        val engine = AppHost.startWallpaper(LiveWallpaperService::class.java) as LiveWallpaperService.WallpaperEngine
        val scene: Scene = ReflectionHelpers.getField(engine.getScene(), "scene")
        waitFor { scene.isInitialized() }
        val content: SceneContent = ReflectionHelpers.getField<SceneObject>(scene, "sceneObject").sceneContentMap.values.first()[0]
        val spine = ReflectionHelpers.getField<Map<String, Any>>(content, "contentMap").values.first() as ContentSpine
        AppHost.app.sendBroadcast(Intent(Intent.ACTION_USER_PRESENT))
        waitFor { spine.playCount == 2 }
        AppHost.app.sendBroadcast(Intent(Intent.ACTION_USER_PRESENT)) // data check 9's one play is used up
        waitFor { spine.playCount == 3 }
    }

    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertEquals(true, condition())
    }
}
