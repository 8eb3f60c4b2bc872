/*
 * Drives DeepLinkActivity under Robolectric with view intents and checks where it sends the user.
 * The interaction link and the outLink link should open the home activity with a referer extra.
 * The set_wallpaper link, with a pending request saved, should open the live-wallpaper picker.
 * Each test sets the consent flag first and reads the started activity from the shadow.
 */
package com.wx.open.deeplink

import android.app.Application
import android.app.WallpaperManager
import android.content.Intent
import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import com.wx.desktop.common.util.IntentDataUtil
import com.wx.desktop.common.util.SpUtils
import container.AppContainer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

/** The pendant's lock-screen link (/interaction) opens the home screen with its referer, once consent is given. */
@RunWith(RobolectricTestRunner::class)
class DeepLinkActivityTest {

    @Test
    fun interactionLinkOpensHomeWithReferer() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        SpUtils.setCheckPlocy(true)
        val referer = """{"source":"pendant_home","enterId":"2"}"""
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(AppContainer.get().buildDeepLink(referer))).setPackage(app.packageName)
        // Confirms that the manifest routes the built link to DeepLinkActivity before the test
        // launches that activity directly.
        assertEquals(DeepLinkActivity::class.java.name, app.packageManager.resolveActivity(intent, 0)!!.activityInfo.name)

        // setup() runs create, start and resume, during which the activity is expected to start
        // the home and finish.
        val activity = Robolectric.buildActivity(DeepLinkActivity::class.java, intent).setup().get()
        val home = shadowOf(activity).nextStartedActivity
        assertEquals(AppContainer.get().homeActivityName(), home.component!!.className)
        assertEquals(referer, home.getStringExtra("referer"))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun outLinkWithUParamKeepsItsEnterId() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        SpUtils.setCheckPlocy(true)
        val u = Uri.parse("https://theme.example/sign").buildUpon().appendQueryParameter("enter_id", "7").build().toString()
        // The web URL travels encoded in the u query parameter, and its enter_id of 7 must reach
        // the referer.
        val link = Uri.parse("${app.packageName}://open/outLink").buildUpon().appendQueryParameter("u", u).build()

        val activity = Robolectric.buildActivity(DeepLinkActivity::class.java, Intent(Intent.ACTION_VIEW, link)).setup().get()
        val home = shadowOf(activity).nextStartedActivity
        assertEquals("7", IntentDataUtil.getEnterId(home.getStringExtra("referer")))
    }

    @Test
    fun pendingWallpaperRequestOpensThePickerWithoutAnErrorToast() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        SpUtils.setCheckPlocy(true)
        // Stores a pending wallpaper request so that the link has data to act on.
        SpUtils.savePendingWallpaperSetRequest(3, false)
        val link = Uri.parse("${app.packageName}://open/set_wallpaper")

        val activity = Robolectric.buildActivity(DeepLinkActivity::class.java, Intent(Intent.ACTION_VIEW, link)).setup().get()
        val end = System.currentTimeMillis() + 5000
        // The picker is started asynchronously, so the main looper is idled until the activity
        // finishes or 5 s pass.
        while (!activity.isFinishing && System.currentTimeMillis() < end) { Thread.sleep(20); ShadowLooper.idleMainLooper() }
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, shadowOf(activity).nextStartedActivity.action)
        // Only the no-data error text is ruled out; the test does not require that a toast was
        // shown.
        assertNotEquals(app.getString(com.wx.open.R.string.sdk_set_wallpaper_err_no_data), ShadowToast.getTextOfLatestToast())
    }
}
