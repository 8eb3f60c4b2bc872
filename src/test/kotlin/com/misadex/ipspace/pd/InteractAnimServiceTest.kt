/*
 * Creates InteractAnimService under Robolectric and waits until its overlay window is attached. It
 * then runs the controller's create a second time and checks that only one attached window
 * remains.
 */
package com.misadex.ipspace.pd

import android.os.Looper
import android.view.WindowManagerGlobal
import com.misadex.ipspace.pd.controller.InteractController
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

/** The interact animation's service as the pendant's process runs it: its overlay window on screen. */
@RunWith(RobolectricTestRunner::class)
class InteractAnimServiceTest {
    @Test
    fun creatingTheAnimationAgainLeavesOneWindowOnScreen() {
        val service = Robolectric.buildService(InteractAnimService::class.java).create().get()
        // The window attaches asynchronously, so this polls up to 50 times, idling the looper and
        // sleeping 20 ms while none is attached.
        repeat(50) { if (windows() == 0) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) } }
        assertEquals(1, windows())

        // The controller is private and create is a suspend call, hence reflection and
        // runBlocking.
        runBlocking { ReflectionHelpers.getField<InteractController>(service, "controller").create("tap") }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, windows())
    }

    /**
     * Only attached views are counted, so a window that has been removed does not add to the
     * total.
     */
    private fun windows() = WindowManagerGlobal.getInstance().windowViews.count { it.isAttachedToWindow }
}
