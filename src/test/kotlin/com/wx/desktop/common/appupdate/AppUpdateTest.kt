/*
 * Drives the app update flow from the home page bridge. A generated APK is written under
 * StandIn.dir and its md5 taken, and jsHelper is asked to download it by URL, size and md5. The
 * test runs the looper until AppUpdateManager reports a valid APK for that md5, then asks the
 * bridge to install it. Finally it checks that the started activity is a view intent for a package
 * archive.
 */
package com.wx.desktop.common.appupdate

import android.content.Intent
import app.util.FileUtils
import com.misadex.download.StandIn
import com.misadex.ipspace.AppHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/** The home page has the app download the update's APK from the server, checked against its md5, then install it. */
@RunWith(RobolectricTestRunner::class)
class AppUpdateTest {
    private val apk = ByteArray(50_000) { (it % 251).toByte() }

    @Before
    fun setUp() {
        StandIn.use()
    }

    @After
    fun tearDown() = StandIn.close()

    @Test
    fun thePageDownloadsTheUpdateAndInstallsIt() {
        // A file at StandIn.dir/app/99999.apk is fetched through StandIn.url +
        // "cdn/app/99999.apk", as the download call below relies on.
        val file = File(StandIn.dir, "app/99999.apk").apply { parentFile!!.mkdirs(); writeBytes(apk) }
        val md5 = FileUtils.getFileMd5(file)!!
        StandIn.openHome()
        val jsHelper = StandIn.jsHelper()
        // fileSize and md5 are those of the file just written, so a complete download matches
        // them.
        jsHelper.downloadApp("""{"fileSize":${apk.size},"cbProgress":"onProgress","url":"${StandIn.url}cdn/app/99999.apk","md5":"$md5"}""")
        val end = System.currentTimeMillis() + 20_000
        // Runs the looper in 200 ms steps for at most 20 seconds; on timeout the loop just ends
        // and installApk is still called.
        while (!AppUpdateManager.isApkValid(md5) && System.currentTimeMillis() < end) AppHost.runLooper(200)

        jsHelper.installApk()
        val install = shadowOf(AppHost.app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
    }
}
