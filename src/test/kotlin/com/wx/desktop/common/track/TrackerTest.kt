/*
 * Posts one tracked event and reads it back from a MockWebServer set as the env server. One
 * encrypted success answer is queued. The test takes the request, URL-decodes and AES-decrypts its
 * params field, and checks the log type. It then checks the event data, which arrives as a JSON
 * string inside the params.
 */
package com.wx.desktop.common.track

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import app.util.AesUtil
import com.wx.desktop.common.util.SpUtils
import envconfig.EnvConfigModule
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.URLDecoder
import java.util.concurrent.TimeUnit

/** A tracked event reaches the Feibao log server with the common fields filled in. */
@RunWith(RobolectricTestRunner::class)
class TrackerTest {
    private val server = MockWebServer()

    @Before
    fun setUp() {
        // One encrypted success reply is queued for the single upload the test waits for.
        server.enqueue(MockResponse().setBody(AesUtil.encrypt("""{"code":1,"content":{"isSuccess":true}}""")))
        server.start()
        // Set before tracking so the log server URL built from the env points at the mock server.
        System.setProperty(EnvConfigModule.SERVER_SETTING, server.url("/").toString())
        SpUtils.setCheckPlocy(true)
    }

    @After
    fun tearDown() {
        System.clearProperty(EnvConfigModule.SERVER_SETTING)
        server.shutdown()
    }

    @Test
    fun eventIsPostedToTheLogServerWithCommonFields() {
        Tracker.trackEvent("common", "roleTrial", "dialogShow", Tracker.viewParams())

        // The post may happen off the test thread, so this waits up to 10 seconds; takeRequest
        // returns null on timeout, which the next assert reports.
        val request = server.takeRequest(10, TimeUnit.SECONDS)
        assertNotNull("no track request", request)
        assertEquals("/log/data/log/upload", request!!.path)
        val form = URLDecoder.decode(request.body.readUtf8().removePrefix("params="), "UTF-8")
        val params = JSONObject(AesUtil.decrypt(form))
        assertEquals("common", params.getString("logType"))
        // data is a JSON string nested in params, so it is parsed a second time.
        val data = JSONObject(params.getString("data"))
        assertEquals("dialogShow", data.getString("event_id"))
        assertEquals("view", data.getString("type"))
        assertEquals(ApplicationProvider.getApplicationContext<Application>().packageName, data.getString("appPackage"))
    }
}
