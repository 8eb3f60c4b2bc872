/*
 * Runs HttpApiImpl and ApiServiceMgr against a MockWebServer whose URL is set as the env server
 * setting before the env config and HttpApi are first read. The dispatcher URL-decodes and
 * AES-decrypts each form body's params field and records the path with the decrypted JSON. It
 * replies with the AES-encrypted text of the current answer field, so a test sets answer before
 * making its call.
 */
package com.wx.desktop.common.network.http

import app.ipc.IpcMessage
import app.config2.EnvConfig
import app.util.AesUtil
import com.google.gson.Gson
import com.wx.desktop.common.util.SpUtils
import com.wx.desktop.core.exception.ServiceRejectException
import com.wx.desktop.core.httpapi.request.GetUserConfigReq
import com.wx.desktop.core.httpapi.request.PostPingReq
import com.wx.desktop.core.util.ContextUtil
import envconfig.EnvConfigModule
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.URLDecoder

/**
 * The app server's calls go through the app context's HttpApi to a server on this
 * machine set by the env setting: requests are signed and encrypted, answers decrypted and unwrapped.
 */
@RunWith(RobolectricTestRunner::class)
class HttpApiTest {
    private val server = MockWebServer()
    /**
     * One entry per request in arrival order; tests call single() to require exactly one request.
     */
    private val received = ArrayList<Pair<String, JSONObject>>()
    /**
     * Code 1 with a content object is the success shape, and the typed response is read from
     * content.
     */
    private var answer = """{"code":1,"content":{"roleID":7,"accountID":42}}"""
    private lateinit var env: EnvConfig
    private lateinit var api: HttpApiImpl

    @Before
    fun setUp() {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                // The body is a form with one params field holding URL-encoded AES ciphertext.
                val form = request.body.readUtf8()
                val params = URLDecoder.decode(form.removePrefix("params="), "UTF-8")
                received.add(request.path!! to JSONObject(AesUtil.decrypt(params)))
                return MockResponse().setBody(AesUtil.encrypt(answer))
            }
        }
        server.start()
        // Set before EnvConfig.get below so the env's URLs point at the mock server.
        System.setProperty(EnvConfigModule.SERVER_SETTING, server.url("/").toString())
        SpUtils.setCheckPlocy(true)
        // the app context builds the client from the env config on first use
        env = EnvConfig.get()
        api = ContextUtil.getInitializer().getHttpApi() as HttpApiImpl
    }

    @After
    fun tearDown() {
        System.clearProperty(EnvConfigModule.SERVER_SETTING)
        server.shutdown()
    }

    private fun ping() = PostPingReq(42, 7, "", "m1", 1, 1, 0, "pkg", "1", false, false, true)

    @Test
    fun pingIsSignedEncryptedAndAnswered() {
        // webSocketUrl plus "transform/ping" reaches the server as /ws/transform/ping, as the path
        // assert shows.
        val rsp = runBlocking { api.postPing2(env.webSocketUrl + "transform/ping", ping()) }

        assertEquals(7, rsp.roleID)
        assertEquals(42L, rsp.accountID)
        val (path, params) = received.single()
        assertEquals("/ws/transform/ping", path)
        assertEquals("42", params.getString("accountID"))
        // Only the presence of a signature is checked, not its value.
        assertTrue(params.getString("sign").isNotEmpty())
    }

    @Test(expected = ServiceRejectException::class)
    fun aRefusalBecomesServiceRejectException() {
        // Code 70104 with a msg and no content; postPing2 turns this answer into
        // ServiceRejectException.
        answer = """{"code":70104,"msg":"no"}"""
        runBlocking { api.postPing2(env.webSocketUrl + "transform/ping", ping()) }
    }

    @Test
    fun anIpcRequestIsAnsweredWithTheResultAsJson() {
        answer = """{"code":1,"content":{"webConfig":{"load":{"webUrl":"https://h5.example/home"}}}}"""
        val req = Gson().toJson(GetUserConfigReq(1, 100, "sc"))
        // The reply echoes the request name r1, and its path field holds the answer's content as
        // JSON text.
        val reply: IpcMessage = api.handleAsync("r1", -1, req).blockingGet()

        assertEquals("r1", reply.name)
        assertEquals("https://h5.example/home", JSONObject(reply.path).getJSONObject("webConfig").getJSONObject("load").getString("webUrl"))
        val (path, params) = received.single()
        assertEquals("/user/config", path)
        assertEquals("sc", params.getString("lang"))
    }

    @Test
    fun aClientAskedForWhileBuildingIsHandedOutWhenSubscribedLater() {
        val io = TestScheduler()
        // Routing the io scheduler to a TestScheduler keeps the client build pending until
        // triggerActions, so the first getClient is asked for mid-build and subscribed only
        // afterwards.
        RxJavaPlugins.setIoSchedulerHandler { io }
        try {
            val mgr = ApiServiceMgr(env.apiBaseUrl, false, null, null)
            val client = mgr.getClient()
            io.triggerActions()
            client.test().assertValue(mgr.getClient().blockingGet())
        } finally {
            // Restores the default io scheduler so later tests are not left on the TestScheduler.
            RxJavaPlugins.setIoSchedulerHandler(null)
        }
    }
}
