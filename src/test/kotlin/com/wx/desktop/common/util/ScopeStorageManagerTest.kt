/*
 * Opens the log export deep link on a log dir holding one file, and checks the content resolver
 * insert made for that file. The log dir is LoggerManager's folder name under external files, or
 * "log" when no config is set. After consent the file must be inserted once into MediaStore
 * Downloads, with its display name, MIME type and relative path.
 */
package com.wx.desktop.common.util

import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import com.misadex.download.StandIn
import com.misadex.ipspace.AppHost
import com.wx.open.deeplink.DeepLinkActivity
import logging.LoggerManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/** The deep link that exports the logs: each log file gets a Download entry, with its type. */
@RunWith(RobolectricTestRunner::class)
class ScopeStorageManagerTest {

    @Before
    fun setUp() { StandIn.use() }

    @After
    fun tearDown() = StandIn.close()

    @Test
    fun exportLogCopiesEachLogToDownload() {
        // Must resolve to the same folder the export reads, so it follows LoggerManager's config
        // when one is set.
        val dir = File(AppHost.app.getExternalFilesDir(""), LoggerManager.config?.folderName ?: "log")
        dir.mkdirs()
        File(dir, "main_20261217.log").writeText("log")
        // The q value names the export action that DeepLinkActivity runs.
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("com.misadex.ipspace://open/action/internal?q=exportLogOi2nx"))
        AppHost.launch(DeepLinkActivity::class.java, link)
        AppHost.agreeConsent()

        val entry = shadowOf(AppHost.app.contentResolver).insertStatements
            .single { it.contentValues.getAsString(MediaStore.Downloads.DISPLAY_NAME) == "main_20261217.log" }
        assertEquals(MediaStore.Downloads.EXTERNAL_CONTENT_URI, entry.uri)
        assertEquals("text/plain", entry.contentValues.getAsString(MediaStore.Downloads.MIME_TYPE))
        assertEquals("Download/com.misadex.ipspace/log", entry.contentValues.getAsString(MediaStore.Downloads.RELATIVE_PATH))
    }
}
