package com.misadex.ipspace

import android.content.Context
import com.misadex.ipspace.ad.mengbao.model.MengbaoAdApi
import com.misadex.ipspace.ipc.client.IpcClientApi
import com.misadex.ipspace.ipc.server.IpcServerApi
import com.misadex.ipspace.login.PhoneAccountApi
import com.misadex.ipspace.pd.PendantApi
import com.misadex.ipspace.wallpaper.WallpaperApi
import com.misadex.push.PushApi
import com.wx.desktop.bathmos.BathmosApiProvider
import com.wx.desktop.core.util.ContextUtil
import com.wx.support.SupportProvider
import app.receiver.ReceiverInitializer
import envconfig.EnvConfigModule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowApplication
import org.robolectric.util.ReflectionHelpers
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
        val main = RuntimeEnvironment.getApplication()
        for (tag in listOf("pendant", "wallpaper")) {
            ShadowApplication.setProcessName("${main.packageName}:$tag")
            val app = DesktopApplication()
            ReflectionHelpers.callInstanceMethod<Any>(app, "attach",
                ReflectionHelpers.ClassParameter.from(Context::class.java, main.baseContext))
            app.onCreate()
            assertEquals(tag, ContextUtil.getApp().getProcessName())
            assertTrue(ContextUtil.getApp().isMainProcess().not())
        }
    }
}
