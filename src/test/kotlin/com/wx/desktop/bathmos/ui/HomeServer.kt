package com.wx.desktop.bathmos.ui

import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import app.util.AesUtil
import com.misadex.ipspace.AppHost
import envconfig.EnvConfigModule
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.json.JSONObject
import java.net.URLDecoder
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The home's tests: the app's server on loopback (set through the app's own setting ipspace.server), answering
 * in the server's format (AES, code 1, content) what [answer] makes of each call (null: 404), the H5 pages by GET;
 * the calls it got. After the test the test's process ends (AppHost).
 */
class HomeServer(private val answer: HomeServer.(call: String, params: JSONObject) -> Any? = { _, _ -> null }) {
    private val server = MockWebServer()
    val calls = CopyOnWriteArrayList<Pair<String, JSONObject>>()

    fun url(path: String) = server.url(path).toString()

    fun start() {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                val path = request.path!!.substringBefore('?').trimStart('/')
                if (request.method == "GET") return MockResponse().setBody("<html><body>$path</body></html>")
                val call = path.replaceFirst(Regex("^(cdn|ws|log|api)/"), "")
                val params = runCatching {
                    JSONObject(AesUtil.decrypt(URLDecoder.decode(request.body.readUtf8().removePrefix("params="), "UTF-8")))
                }.getOrDefault(JSONObject())
                calls += call to params
                val content = answer(call, params) ?: return MockResponse().setResponseCode(404)
                return MockResponse().setBody(AesUtil.encrypt(JSONObject().put("code", 1).put("content", content).toString()))
            }
        }
        server.start()
        System.setProperty(EnvConfigModule.SERVER_SETTING, url("/"))
    }

    fun stop() {
        AppHost.close()
        System.clearProperty(EnvConfigModule.SERVER_SETTING)
        server.shutdown()
    }

    /** The page's WebView, as it shows in the window. */
    fun shownWebView(v: View? = AppHost.topWindow()): WebView? = when {
        v == null || !v.isShown -> null
        v is WebView -> v
        v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { shownWebView(v.getChildAt(it)) }
        else -> null
    }
}
