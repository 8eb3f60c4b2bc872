package com.misadex.ipspace.sdk.service

import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ServiceProviderTest {

    @Test
    fun callRepliesWithJsonInBundle() {
        val provider = Robolectric.setupContentProvider(ServiceProvider::class.java, "com.misadex.ipspace.sdk")
        val reply = provider.call("com.misadex.ipspace.sdk", "getCta", null, null)!!
        val json = JSONObject(reply.getString("responseResult")!!)
        println("reply: $json")
        assertTrue(json.has("code") || json.has("errorCode") || json.length() > 0)
    }
}
