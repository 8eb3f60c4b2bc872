/*
 * Calls the callback provider's "add" and "invoke" methods from a caller that lacks the hidden
 * permission. Both calls must return null, and the callback passed in the Bundle must never run.
 */
package com.fenrenia.oaps.api.host

import android.content.Context
import android.os.Bundle
import com.fenrenia.oaps.api.host.callback.IHostCallback
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CallbackProviderTest {

    /**
     * Records calls in the companion flag, not in an instance field, so the check holds whichever
     * Recorder instance would be invoked.
     */
    class Recorder : IHostCallback {
        override fun callback(context: Context, extras: Bundle) {
            called = true
        }
    }

    @Test
    fun callerWithoutHiddenPermissionIsIgnored() {
        // Reset, since the static flag outlives a single test.
        called = false
        val provider = Robolectric.setupContentProvider(CallbackProvider::class.java)
        val add = Bundle().apply { putString("ckey", "k"); putSerializable("cb", Recorder()) }
        assertNull(provider.call("add", null, add))
        assertNull(provider.call("invoke", null, Bundle().apply { putString("ckey", "k") }))
        assertFalse(called)
    }

    companion object {
        @JvmStatic
        var called = false
    }
}
