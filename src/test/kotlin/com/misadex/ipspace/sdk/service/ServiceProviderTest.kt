package com.misadex.ipspace.sdk.service

import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ServiceProviderTest {

    @Test
    fun getCtaRepliesConsentStateAsJsonInBundle() {
        val provider = Robolectric.setupContentProvider(ServiceProvider::class.java, "com.misadex.ipspace.sdk")
        // Through the binder side, as another app's call arrives, so the caller's package is known.
        val source = android.content.AttributionSource.Builder(android.os.Process.myUid())
            .setPackageName(provider.context!!.packageName).build()
        val reply = provider.iContentProvider.call(source, "com.misadex.ipspace.sdk", "getCta", null, null)!!
        val json = JSONObject(reply.getString("responseResult")!!)
        assertEquals(20000, json.getInt("code"))
        assertEquals(false, JSONObject(json.getString("msg")).getBoolean("ctaState"))
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle()
    }
}
