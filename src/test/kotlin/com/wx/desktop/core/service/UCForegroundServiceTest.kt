/*
 * Checks under Robolectric that the foreground service posts its ongoing notification once created
 * and drops it once destroyed.
 */
package com.wx.desktop.core.service

import android.app.Notification
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class UCForegroundServiceTest {
    @Test
    fun holdsTheForegroundNotificationWhileItLives() {
        // create() runs only onCreate, and the test expects that alone to put the service in the
        // foreground.
        val controller = Robolectric.buildService(UCForegroundService::class.java).create()
        val service = controller.get()
        val notification = shadowOf(service).lastForegroundNotification
        assertNotNull(notification)
        val appName = service.getString(com.wx.desktop.core.R.string.app_name)
        // The expected title is the application_on_going string formatted with the app name.
        assertEquals(service.getString(com.wx.desktop.core.R.string.application_on_going, appName),
            notification.extras.getCharSequence(Notification.EXTRA_TITLE)?.toString())

        controller.destroy()
        // After destroy, the shadow is expected to report no foreground notification left.
        assertNull(shadowOf(service).lastForegroundNotification)
    }
}
