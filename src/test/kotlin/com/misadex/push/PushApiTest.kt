/*
 * Exercises the push service under Robolectric. The register tests set the manufacturer and brand
 * through ShadowBuild so the service picks its platform, then poll SpUtils until the platform name
 * is cached and compare the stored registration id. The message tests register a collecting
 * PushReceiver by reflection, hand a message straight to a vendor's service or receiver, and check
 * the PushMessage that lands in the list.
 */
package com.misadex.push

import androidx.test.core.app.ApplicationProvider
import android.app.Application
import android.content.Context
import com.huawei.hms.aaid.HmsInstanceId
import com.huawei.hms.push.RemoteMessage
import com.misadex.push.logic.huaweipush.HWPushMessageService
import com.misadex.push.logic.vivopush.VivoPushMessageReceiver
import com.vivo.push.model.UnvarnishedMessage
import com.wx.desktop.api.push.bean.PushMessage
import com.wx.desktop.common.util.SpUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowBuild
import push.PushReceiver
import push.PushService
import pushbean.PushPlatformInfo

@RunWith(RobolectricTestRunner::class)
class PushApiTest {
    private val app: Application = ApplicationProvider.getApplicationContext()

    /**
     * Polls every 20 ms for up to 5 seconds and returns quietly on timeout, so an unmet condition
     * shows up as the next assertion failing rather than here.
     */
    private fun waitFor(cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!cond() && System.currentTimeMillis() < end) Thread.sleep(20)
    }

    @Test
    fun register_picksPlatformByManufacturer_andCachesRegId() {
        ShadowBuild.setManufacturer("HUAWEI")
        ShadowBuild.setBrand("HUAWEI")
        PushService.get().register(app)
        waitFor { SpUtils.getPushPlatformName() == "huawei" }
        assertEquals("huawei", SpUtils.getPushPlatformName())
        // A second token request must give the same value the registration stored, both in SpUtils
        // and through getRegisterId.
        val token = HmsInstanceId.getInstance(app).getToken("YOUR_HMS_APP_ID", "HCM")
        assertEquals(token, SpUtils.getPushRegId())
        assertEquals(token, PushService.get().getRegisterId(app))
    }

    @Test
    fun register_onXiaomi_regIdComesThroughTheMiReceiver() {
        ShadowBuild.setManufacturer("Xiaomi")
        ShadowBuild.setBrand("Redmi")
        PushService.get().register(app)
        waitFor { SpUtils.getPushPlatformName() == "xiaomi" }
        assertEquals("xiaomi", PushService.get().getPlatformName())
        // Only non-empty is checked, as the id the receiver delivers is not known to the test.
        assertTrue(SpUtils.getPushRegId().isNotEmpty())
    }

    @Test
    fun vendorMessage_reachesThePushReceiver() {
        ShadowBuild.setManufacturer("HUAWEI")
        val got = registerReceiver()
        // The message body is JSON; its cmd field is expected in the message's extra map, tagged
        // with the platform name.
        HWPushMessageService().onMessageReceived(RemoteMessage("{\"cmd\":\"restore\"}"))
        // Checked right after the call, so delivery to the receiver has to finish before
        // onMessageReceived returns.
        assertEquals(1, got.size)
        assertEquals("huawei", got[0].pushPlatform)
        assertEquals("restore", got[0].extra["cmd"])
    }

    @Test
    fun vivoPassThroughMessage_keepsItsIdAndBody() {
        val got = registerReceiver()
        // The numeric message id 42 comes back as the string "42", and the body is passed through
        // as the payload unchanged.
        VivoPushMessageReceiver().onTransmissionMessage(app, UnvarnishedMessage(42L, "{\"cmd\":\"restore\"}", mapOf("k" to "v")))
        assertEquals("42", got.single().msgId)
        assertEquals("{\"cmd\":\"restore\"}", got.single().payload)
    }

    /** Registers a receiver with the push service, as the app does, and returns the messages it gets. */
    private fun registerReceiver(): List<PushMessage> {
        // The live list is returned, so messages delivered after this function returns still
        // appear in it.
        val got = mutableListOf<PushMessage>()
        val api = PushService.get()
        // PushApi is internal to the push module: its registerWithReceiver is reached by name
        val register = api.javaClass.getMethod("registerWithReceiver", Context::class.java, PushReceiver::class.java)
        register.invoke(api, app, object : PushReceiver {
            override fun onMessageReceived(message: PushMessage) { got.add(message) }
            override fun onNotificationClicked(message: PushMessage) {}
            override fun onNotificationArrived(message: PushMessage) {}
            override fun onReceiverError(errorMessage: String?) {}
            override fun onRegisterFail(errorMessage: String?) {}
            override fun onRegisterSucceed(platform: PushPlatformInfo) {}
        })
        // Waits until the service reports a receiver, so the tests send messages only once
        // registration has taken effect.
        waitFor { api.getPushReceiver() != null }
        return got
    }
}
