/*
 * Registers a receiver through the register DSL with a handler for one action and a catch-all
 * listener. It sends that action once before and once after unregister.
 */
package com.wx.desktop.common.receiver

import android.content.Intent
import android.os.Looper
import com.misadex.ipspace.AppHost
import app.receiver2.register
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A receiver made with the registry runs the handler of each action and the catch-all, until unregistered. */
@RunWith(RobolectricTestRunner::class)
class ReceiverTest {
    @Test
    fun actionReceiverRunsTheHandlerOfEachAction() {
        val seen = ArrayList<String>()
        val app = AppHost.app
        val receiver = app.register("test") {
            "a.b.ONE" { seen.add(it.action!!) }
            listener = { seen.add("any") }
        }
        app.sendBroadcast(Intent("a.b.ONE"))
        shadowOf(Looper.getMainLooper()).idle()
        receiver.unregister(app)
        app.sendBroadcast(Intent("a.b.ONE"))
        shadowOf(Looper.getMainLooper()).idle()

        // Only the first broadcast counts, with the action handler running before the catch-all;
        // unregister stops the second.
        assertEquals(listOf("a.b.ONE", "any"), seen)
    }
}
