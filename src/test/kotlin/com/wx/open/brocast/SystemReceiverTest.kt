package com.wx.open.brocast

import android.app.Application
import android.content.Intent
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import app.startup.Initializer
import com.wx.desktop.common.util.SpUtils
import com.wx.desktop.core.util.ContextUtil
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The main process registers the system receiver (route "/open/open_provider"); a screen-on is counted in the saved screen data. */
@RunWith(RobolectricTestRunner::class)
class SystemReceiverTest {

    /** The screen-on count of the screen data once saved (writes are debounced by 2 s), or -1 after 6 s. */
    private fun savedScreenOnCount(expected: Int): Int {
        val deadline = System.currentTimeMillis() + 6000
        var count = -1
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            val saved = SpUtils.getNewScreenData()
            count = if (saved.isNullOrEmpty()) -1 else JSONObject(saved).getInt("todayScreenOnCount")
            if (count == expected) break
            Thread.sleep(100)
        }
        return count
    }

    @Test
    fun screenOnIsCountedInScreenData() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        SpUtils.setNewScreenData("")
        (ContextUtil.getApp().getFinder().getProvider("/open/open_provider") as Initializer).initialize(app)
        // registering starts today's data with the current screen-on
        assertEquals(1, savedScreenOnCount(1))

        app.sendBroadcast(Intent(Intent.ACTION_SCREEN_ON))
        assertEquals(2, savedScreenOnCount(2))
    }
}
