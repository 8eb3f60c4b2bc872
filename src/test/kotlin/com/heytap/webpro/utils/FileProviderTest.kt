/*
 * Creates the webpro FileProvider under its authority and checks that creating it sets
 * ContextInitializer's context. It then checks that androidx FileProvider maps a file under
 * filesDir to a content URI under that authority.
 */
package com.heytap.webpro.utils

import android.content.pm.ProviderInfo
import androidx.test.core.app.ApplicationProvider
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import z2.ContextInitializer

@RunWith(RobolectricTestRunner::class)
class FileProviderTest {

    @Test
    fun sharesAppFilesThroughItsPathsXml() {
        val context = ApplicationProvider.getApplicationContext<android.app.Application>()
        val authority = "com.misadex.ipspace.webpro.fileprovider"
        // 128 is PackageManager.GET_META_DATA, which the provider needs for its paths XML; if the
        // manifest does not resolve the authority, a bare ProviderInfo carrying only the authority
        // is used.
        val info = context.packageManager.resolveContentProvider(authority, 128)
        Robolectric.buildContentProvider(FileProvider::class.java).create(info ?: ProviderInfo().apply {
            this.authority = authority
        })
        assertNotNull(ContextInitializer.context)
        val file = File(context.filesDir, "web/page.html").apply { parentFile?.mkdirs(); writeText("x") }
        val uri = androidx.core.content.FileProvider.getUriForFile(context, authority, file)
        // The URI path is the "files" segment followed by the file's path relative to filesDir.
        assertEquals("content://$authority/files/web/page.html", uri.toString())
    }
}
