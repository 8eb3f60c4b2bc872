package com.wx.desktop.bathmos.ui.fragment

import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import com.misadex.ipspace.AppHost
import com.wx.desktop.bathmos.R
import com.misadex.ipspace.ipc.server.ProcessDataService
import com.wx.desktop.bathmos.ui.HomeServer
import com.wx.desktop.bathmos.ui.NewBathMosActivity
import com.wx.desktop.bathmos.ui.webview.UserWebInterface
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.shadows.ShadowDialog
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Once consent is given the home shows the H5 page of the server's config (user/config's webUrl), and the
 * page's script reaches the app through the bridge object "jsHelper", whose answers come back as JS calls.
 */
@RunWith(RobolectricTestRunner::class)
class BathMosMainFragmentTest {
    private val server = HomeServer { call, _ ->
        when (call) {
            "user/config" -> JSONObject().put("webConfig", JSONObject().put("load", JSONObject().put("webUrl", url("/h5/home.html")))
                .put("adScreen", JSONObject().put("open", false)))
            "user/loginPageRes" -> JSONObject().put("roles", JSONArray())
            else -> null
        }
    }

    @Before
    fun setUp() = server.start()

    @After
    fun tearDown() = server.stop()

    @Test
    fun agreeingShowsTheConfiguredPageAndItsBridgeAnswers() {
        AppHost.launch(NewBathMosActivity::class.java)
        AppHost.agreeConsent()
        // the first page is asked for while the config is on its way (the env's home page, unless the config came
        // first); the config is kept, and the next start shows its page
        val first = shadowOf(server.shownWebView()!!).lastLoadedUrl
        assertEquals(first, 1, first.count { it == '?' })
        AppHost.activities.removeAt(0).pause().stop().destroy()
        AppHost.launch(NewBathMosActivity::class.java)
        val web = server.shownWebView()!!
        val url = shadowOf(web).lastLoadedUrl
        assertTrue(url, url.startsWith(server.url("/h5/home.html") + "?bMini&"))
        assertEquals(url, 1, url.count { it == '?' })

        val jsHelper = shadowOf(web).getJavascriptInterface("jsHelper") as UserWebInterface
        assertEquals(AppHost.app.resources.displayMetrics.widthPixels, JSONObject(jsHelper.getAppInfo()).getInt("displayX"))
        jsHelper.getServerInfo("onServer")
        AppHost.runLooper(1000)
        val js = shadowOf(web).lastEvaluatedJavascript
        assertTrue(js, js.startsWith("javascript:onServer('") && js.contains("\"isLogin\":false"))
        // the page places the feed ad over itself, below the given top
        jsHelper.showStreamAd(0, 300)
        AppHost.runLooper(500)
        val ad = web.rootView.findViewById<View>(R.id.steamAdView1)!!
        assertEquals(View.VISIBLE, ad.visibility)
        assertEquals((300 / AppHost.app.resources.displayMetrics.scaledDensity).toInt(), (ad.layoutParams as ViewGroup.MarginLayoutParams).topMargin)
    }

    @Test
    fun leavingTheHomeClosesTheIpcChannel() {
        val home = AppHost.launch(NewBathMosActivity::class.java)
        AppHost.agreeConsent()
        home.pause().stop()
        assertEquals(ProcessDataService::class.java.name, shadowOf(AppHost.app).nextStoppedService.component!!.className)
    }

    @Test
    fun aFailedMainPageOffersARetry() {
        AppHost.launch(NewBathMosActivity::class.java)
        AppHost.agreeConsent()
        val web = server.shownWebView()!!
        val main = shadowOf(web).lastLoadedUrl
        // the main page's own request fails, as the WebView reports it
        shadowOf(web).webViewClient.onReceivedError(web, object : WebResourceRequest {
            override fun getUrl() = Uri.parse(main)
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }, object : WebResourceError() {
            override fun getErrorCode() = -2
            override fun getDescription() = "net::ERR_CONNECTION_REFUSED"
        })
        AppHost.runLooper(500)
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing && "加载失败，请重试" in AppHost.texts(dialog.window!!.decorView))
    }

    @Test
    fun aDownloadThatFailsAtOnceIsReportedToThePage() {
        AppHost.launch(NewBathMosActivity::class.java)
        AppHost.agreeConsent()
        val web = server.shownWebView()!!
        val jsHelper = shadowOf(web).getJavascriptInterface("jsHelper") as UserWebInterface
        // the server has no such file: the download fails while its request is being enqueued
        jsHelper.downloadFile("""{"taskId":"t1","downloadFileList":[{"url":"${server.url("/h5/none.zip")}","savePath":"/cx/none.zip"}]}""", "onFail")
        val end = System.currentTimeMillis() + 20_000
        while (shadowOf(web).lastEvaluatedJavascript?.contains("onDownloadFailure") != true && System.currentTimeMillis() < end) AppHost.runLooper(200)
        assertTrue(shadowOf(web).lastEvaluatedJavascript, shadowOf(web).lastEvaluatedJavascript!!.startsWith("javascript:onDownloadFailure("))
    }
}
