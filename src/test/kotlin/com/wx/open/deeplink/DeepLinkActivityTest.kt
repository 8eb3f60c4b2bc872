package com.wx.open.deeplink

import android.app.Application
import android.content.Intent
import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import com.wx.desktop.common.util.SpUtils
import container.AppContainer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The pendant's lock-screen link (/interaction) opens the home screen with its referer, once consent is given. */
@RunWith(RobolectricTestRunner::class)
class DeepLinkActivityTest {

    @Test
    fun interactionLinkOpensHomeWithReferer() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        SpUtils.setCheckPlocy(true)
        val referer = """{"source":"pendant_home","enterId":"2"}"""
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(AppContainer.get().buildDeepLink(referer))).setPackage(app.packageName)
        assertEquals(DeepLinkActivity::class.java.name, app.packageManager.resolveActivity(intent, 0)!!.activityInfo.name)

        val activity = Robolectric.buildActivity(DeepLinkActivity::class.java, intent).setup().get()
        val home = shadowOf(activity).nextStartedActivity
        assertEquals(AppContainer.get().homeActivityName(), home.component!!.className)
        assertEquals(referer, home.getStringExtra("referer"))
        assertTrue(activity.isFinishing)
    }
}
