/*
 * Exercises PatchHotfixUtil's patch download and its update check. setUp writes a zip holding a
 * single pd.all.js entry into the cache dir. download() starts the downloader, copies that zip
 * into place by hand and broadcasts completion. It then idles the main looper until a callback
 * fires or 10 seconds pass. The last test serves a pendant zip through StandIn and reads the patch
 * info for type 2.
 */
package com.wx.desktop.common.hotfix

import android.app.Application
import android.app.DownloadManager
import android.content.Intent
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import app.util.FileUtils
import com.misadex.download.StandIn
import com.wx.desktop.common.util.SpUtils
import com.wx.desktop.core.httpapi.response.HotfixPatchInfo
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/**
 * A patch is downloaded by the system DownloadManager into hotfix_tmp, checked against its md5 and
 * unzipped into the external files dir.
 */
@RunWith(RobolectricTestRunner::class)
class HotfixPatchTest {
    private lateinit var app: Application
    private lateinit var zip: File

    @Before
    fun setUp() {
        app = ApplicationProvider.getApplicationContext()
        zip = File(app.cacheDir, "patch.zip")
        ZipOutputStream(zip.outputStream()).use {
            it.putNextEntry(ZipEntry("pd.all.js"))
            it.write("function start() {}".toByteArray())
            it.closeEntry()
        }
    }

    /**
     * The size is the zip's real length; the URL is only put in the request, since the file is
     * copied into place by hand.
     */
    private fun info(md5: String) = HotfixPatchInfo("http://localhost/pd.zip", md5, 2, false, zip.length().toInt())

    /** Starts the download, puts the file where DownloadManager would, and tells it is complete. */
    private fun download(md5: String): Pair<Boolean, Throwable?> {
        var ok = false
        var error: Throwable? = null
        PatchHotfixUtil.createDownloader(info(md5), "pd.all.js")
            .onSuccess { ok = true }
            .onFailure { error = it }
            .start()
        val dm = app.getSystemService(DownloadManager::class.java)
        assertEquals(1, shadowOf(dm).requestCount)
        // Copies to hotfix_tmp under the script name with .zip appended, the path the downloader
        // reads once the completion broadcast arrives.
        zip.copyTo(File(app.getExternalFilesDir(null), "hotfix_tmp/pd.all.js.zip"), overwrite = true)
        // the shadow's DownloadManager numbers its downloads from 0
        app.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L))
        val end = System.currentTimeMillis() + 10_000
        // Idling the main looper and sleeping together let callbacks land whether they run on the
        // main looper or on another thread; the loop stops at the first callback or after 10
        // seconds.
        while (!ok && error == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        return ok to error
    }

    @Test
    fun aPatchWithTheRightMd5IsUnzipped() {
        // The md5 passed is that of the zip copied into place, so the check passes and the entry
        // is unzipped.
        val (ok, error) = download(FileUtils.getFileMd5(zip)!!)
        assertTrue("failed: $error", ok)
        assertEquals("function start() {}", File(app.getExternalFilesDir(null), "pd.all.js").readText())
    }

    @Test
    fun aPatchWithAnotherMd5IsRefused() {
        val (ok, error) = download("0123456789abcdef0123456789abcdef")
        // A wrong md5 must come back through onFailure as an IllegalStateException, with onSuccess
        // never called.
        assertTrue(!ok && error is IllegalStateException)
    }

    @After
    fun tearDown() = StandIn.close()

    @Test
    fun theServerOffersTheScriptOfTheAskedType() {
        StandIn.use()
        SpUtils.setCheckPlocy(true) // the user agreed to the privacy terms earlier
        // The zip is served as StandIn.url + "cdn/hotfix/pendant/3.zip"; the asserts below expect
        // version 3, this file's md5 and that URL.
        val pendant = File(StandIn.dir, "hotfix/pendant/3.zip").apply { parentFile!!.mkdirs(); writeBytes(zip.readBytes()) }

        val info = runBlocking { PatchHotfixUtil.checkPatchUpdate(2) }!!
        assertEquals(3L, info.scriptVersion)
        assertEquals(FileUtils.getFileMd5(pendant), info.md5)
        assertEquals(StandIn.url + "cdn/hotfix/pendant/3.zip", info.scriptUrl)
        // Nothing is served for type 1, so the check returns null rather than throwing.
        assertNull(runBlocking { PatchHotfixUtil.checkPatchUpdate(1) })
    }
}
