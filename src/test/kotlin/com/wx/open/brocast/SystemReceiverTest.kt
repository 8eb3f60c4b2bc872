package com.wx.open.brocast

import android.app.Application
import android.content.Intent
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import app.startup.Initializer
import com.wx.desktop.common.util.ScreenDataManager
import com.wx.desktop.core.util.ContextUtil
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The main process registers the system receiver (route "/open/open_provider"); a screen-on is counted. */
@RunWith(RobolectricTestRunner::class)
class SystemReceiverTest {

    private fun screenOnCount() = JSONObject(ScreenDataManager.getInstance().getLatestScreenData()).getInt("todayScreenOnCount")

    @Test
    fun screenOnIsCountedInScreenData() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        (ContextUtil.getApp().getFinder().getProvider("/open/open_provider") as Initializer).initialize(app)
        shadowOf(Looper.getMainLooper()).idle()
        val before = screenOnCount()

        app.sendBroadcast(Intent(Intent.ACTION_SCREEN_ON))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(before + 1, screenOnCount())
    }
}
