package com.misadex.ipspace.sdk.service

import android.content.AttributionSource
import android.os.Bundle
import android.os.Looper
import android.os.Process
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.concurrent.Executors

/** Another app calls the SDK provider; each reply is the "responseResult" JSON in a Bundle. */
@RunWith(RobolectricTestRunner::class)
class ServiceProviderTest {

    private lateinit var provider: ServiceProvider

    @Before
    fun setUp() {
        provider = Robolectric.setupContentProvider(ServiceProvider::class.java, AUTHORITY)
    }

    // Through the binder side, as another app's call arrives, so the caller's package is known.
    private fun call(method: String, arg: String?): JSONObject {
        val source = AttributionSource.Builder(Process.myUid()).setPackageName(provider.context!!.packageName).build()
        // On a thread of its own, as a binder call does; the main looper runs the provider's start meanwhile.
        val reply = Executors.newSingleThreadExecutor().submit<Bundle?> {
            provider.iContentProvider.call(source, AUTHORITY, method, arg, null)
        }
        while (!reply.isDone) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        return JSONObject(reply.get()!!.getString("responseResult")!!)
    }

    @Test
    fun setCtaIsReadBackByGetCta() {
        assertEquals(20000, call("setCta", """{"themeCtaState":true}""").getInt("code"))
        val json = call("getCta", null)
        assertEquals(20000, json.getInt("code"))
        assertEquals(true, JSONObject(json.getString("msg")).getBoolean("ctaState"))
    }

    @Test
    fun unknownMethodAndEmptyArgsAreRejected() {
        assertEquals(50001, call("noSuchCall", null).getInt("code"))
        assertEquals(40008, call("setCta", null).getInt("code"))
    }

    @Test
    fun setFeatureThatOnlySwitchesThePendantOffAnswersOk() {
        assertEquals(20000, call("setFeature", """{"pendant":-1}""").getInt("code"))
    }

    private companion object {
        const val AUTHORITY = "com.misadex.ipspace.sdk"
    }
}
