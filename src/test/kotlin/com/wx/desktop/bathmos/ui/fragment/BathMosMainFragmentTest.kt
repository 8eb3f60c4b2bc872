package com.wx.desktop.bathmos.ui.fragment

import android.app.Application
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.misadex.ipspace.DesktopApiProvider
import com.misadex.ipspace.ipc.server.ProcessDataService
import com.wx.desktop.bathmos.ui.NewBathMosActivity
import com.wx.desktop.bathmos.ui.webview.BathMosWebInterface
import com.wx.desktop.common.util.SpUtils
import com.wx.desktop.core.util.ContextUtil
import com.wx.support.AppImp
import envconfig.EnvConfigModule
import logging.Logger3
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.time.Duration

/**
 * Once consent is given the home opens the H5 page of the app's server config, and the page's
 * script reaches the app through the bridge object "jsHelper", whose answers come back as JS calls.
 */
@RunWith(RobolectricTestRunner::class)
class BathMosMainFragmentTest {
    private val server = MockWebServer()
    private lateinit var app: Application

    @Before
    fun setUp() {
        app = ApplicationProvider.getApplicationContext()
        // The launch video's loading animation runs forever: frames are drawn only when the clock moves.
        ShadowChoreographer.setPaused(true)
        val cm = app.getSystemService(ConnectivityManager::class.java)!!
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
        server.start()
        System.setProperty(EnvConfigModule.SERVER_SETTING, server.url("/").toString())
        Logger3.init(app, null, null)
        ContextUtil.setApplication(app)
        AppImp(app, "main").run {
            setFinder(DesktopApiProvider(app))
            ContextUtil.setInitializer(this)
        }
        // The main process's IPC service, which the launch starts (a started service is not created by Robolectric).
        Robolectric.buildService(ProcessDataService::class.java).create()
        SpUtils.setCheckPlocy(true)
    }

    /** The activities a test opened: closed after it, so the endless loading animation leaves no frame work behind. */
    private val launched = mutableListOf<org.robolectric.android.controller.ActivityController<NewBathMosActivity>>()

    @After
    fun tearDown() {
        launched.forEach { runCatching { it.pause().stop().destroy() } }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        System.clearProperty(EnvConfigModule.SERVER_SETTING)
        server.shutdown()
    }

    private fun openHome(): android.webkit.WebView {
        val activity = Robolectric.buildActivity(NewBathMosActivity::class.java).setup().also { launched += it }.get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val fragment = activity.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }
            .filterIsInstance<BathMosMainFragment>().single()
        return fragment.webView!!.view as android.webkit.WebView
    }

    @Test
    fun loadsTheConfiguredH5Page() {
        val url = shadowOf(openHome()).lastLoadedUrl
        assertTrue(url, url.startsWith(server.url("/h5/index.html").toString()))
    }

    @Test
    fun bridgeAnswersThePageThroughJs() {
        val webView = openHome()
        val jsHelper = shadowOf(webView).getJavascriptInterface("jsHelper") as BathMosWebInterface

        jsHelper.setSilentDownload("{\"isSilentDownloadOpen\":true}", "onSet")
        assertEquals("javascript:onSet('{\"code\":0,\"state\":true}')", shadowOf(webView).lastEvaluatedJavascript)
        jsHelper.getSilentDownloadState(null, "onState")
        assertTrue(shadowOf(webView).lastEvaluatedJavascript, shadowOf(webView).lastEvaluatedJavascript.startsWith("javascript:onState('{"))
        assertTrue(shadowOf(webView).lastEvaluatedJavascript.contains("true"))
    }
}
