package com.misadex.ipspace

import android.content.Intent
import app.ipc.IIpcClientApi
import com.misadex.ipspace.ad.mengbao.model.MengbaoAdApi
import com.misadex.ipspace.ipc.client.IpcClientApi
import com.misadex.ipspace.ipc.server.IpcServerApi
import com.misadex.ipspace.login.PhoneAccountApi
import com.misadex.ipspace.pd.PendantApi
import com.misadex.ipspace.wallpaper.WallpaperApi
import com.misadex.push.PushApi
import com.wx.desktop.bathmos.BathmosApiProvider
import com.misadex.download.StandIn
import com.wx.desktop.bathmos.ui.NewBathMosActivity
import com.wx.desktop.common.util.SpUtils
import com.misadex.ipspace.pd.FloatWindowsService
import com.misadex.ipspace.wallpaper.LiveWallpaperSvc
import com.wx.desktop.core.util.ContextUtil
import com.wx.support.SupportProvider
import app.receiver.ReceiverInitializer
import envconfig.EnvConfigModule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import router.Router

/** The application of the manifest joins every part: its routes, and its start in each process. */
@RunWith(RobolectricTestRunner::class)
class DesktopApplicationTest {

    @Test
    fun everyRouteResolvesToItsModule() {
        assertTrue(RuntimeEnvironment.getApplication() is DesktopApplication)
        assertEquals("main", ContextUtil.getApp().getProcessName())
        val modules = mapOf(
            "/domestic/push" to PushApi::class.java,
            "/third/mengbao_video_ad" to MengbaoAdApi::class.java,
            "/ipc_server/ipc_server_provider" to IpcServerApi::class.java,
            "/ipc_client/ipc_client_provider" to IpcClientApi::class.java,
            "/domestic/pay" to DomesticPayApi::class.java,
            "/open/open_provider" to ReceiverInitializer::class.java,
            "/support/support_provider" to SupportProvider::class.java,
            "/wallpaper/wallpaper_provider" to WallpaperApi::class.java,
            "/pendant/pendant_provider" to PendantApi::class.java,
            "/third/account_provider" to PhoneAccountApi::class.java,
            "/bathmos/bathmos_provider" to BathmosApiProvider::class.java,
            "/env/envConfigModule" to EnvConfigModule::class.java,
        )
        val router = Router.getInstance()
        modules.forEach { (route, type) -> assertTrue(route, type.isInstance(router.build(route).navigation())) }
        // modules built once are handed out again; routes nothing serves give null
        assertTrue(router.build("/third/account_provider").navigation() === router.build("/third/account_provider").navigation())
        listOf("push", "/google/pay", "/api/api_adapter").forEach { assertNull(it, router.build(it).navigation()) }
    }

    /** Android starts the application again in the pendant and wallpaper processes, each knowing its process. */
    @Test
    fun eachProcessStartsAsItself() {
        for (tag in listOf("pendant", "wallpaper")) {
            AppHost.startProcess(tag)
            assertEquals(tag, ContextUtil.getApp().getProcessName())
            assertTrue(ContextUtil.getApp().isMainProcess().not())
        }
    }

    @Before
    fun setUp() { StandIn.use() }

    @After
    fun tearDown() = StandIn.close()

    /** A new user: the launcher asks consent in a dialog; once agreed, the home runs. */
    @Test
    fun launcherAsksConsentThenTheHomeRuns() {
        val home = AppHost.launch(NewBathMosActivity::class.java)
        assertTrue(AppHost.texts(AppHost.topWindow()!!).contains("用户协议与隐私政策"))
        AppHost.agreeConsent()
        assertTrue(SpUtils.isCheckPlocy())
        assertFalse(AppHost.texts(AppHost.topWindow()!!).contains("用户协议与隐私政策"))
        assertFalse(home.get().isFinishing)
    }

    /** A returning user: the home's resume asks the main process's actors before Android creates the IPC service. */
    @Test
    fun returningUsersHomeFindsTheActors() {
        SpUtils.setCheckPlocy(true)
        // created and resumed; the service that its start asked for is not created yet
        AppHost.activities += Robolectric.buildActivity(NewBathMosActivity::class.java, Intent(AppHost.app, NewBathMosActivity::class.java)).setup()
        assertTrue(ContextUtil.getApp().getAppApi() === ContextUtil.getApp().getActor(2))
        AppHost.runLooper()
    }

    /** The pendant process's start binds to the main process's ProcessDataService and is connected. */
    @Test
    fun pendantStartConnectsToTheIpcService() {
        AppHost.startService(FloatWindowsService::class.java)
        AppHost.runLooper()
        assertEquals("pendant", ContextUtil.getApp().getProcessName())
        assertTrue((IIpcClientApi.instance as IpcClientApi).isConnected)
    }

    /** The system gives a live wallpaper's engine a surface and shows it: attached as the home screen's, visible. */
    @Test
    fun wallpaperStartRunsItsEngine() {
        val engine = AppHost.startWallpaper(LiveWallpaperSvc::class.java)
        assertEquals("wallpaper", ContextUtil.getApp().getProcessName())
        assertTrue(engine.isVisible && !engine.isPreview)
    }
}
