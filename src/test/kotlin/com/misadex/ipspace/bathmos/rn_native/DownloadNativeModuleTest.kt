/*
 * Checks that DownloadNativeModule.download settles its promise exactly once, by rejecting it,
 * both for a url given with a device save path and for a blank path. The download helper records
 * each settle call as a prefixed string, so a test can see how many times and in which way the
 * promise was settled.
 */
package com.misadex.ipspace.bathmos.rn_native

import androidx.test.core.app.ApplicationProvider
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.misadex.ipspace.bathmos.rn_native.logic.nativemodule.DownloadNativeModule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DownloadNativeModuleTest {

    @Test
    fun download_withoutRetry_rejectsThePromise() {
        // A local url with a device path. Only the "reject:" prefix is checked here, not the
        // message.
        val results = download("/sdcard/a.mp4")

        assertEquals(1, results.size)
        assertTrue(results[0], results[0].startsWith("reject:"))
    }

    @Test
    fun download_withoutSavePath_rejectsThePromise() {
        // A blank path; the rejection message must start with "download: no valid url".
        val results = download(" ")

        assertEquals(1, results.size)
        assertTrue(results[0], results[0].startsWith("reject:download: no valid url"))
    }

    /** The module's download of a file to [path]; what it settles the promise with. */
    private fun download(path: String): List<String> {
        val results = mutableListOf<String>()
        val promise = object : Promise {
            override fun resolve(value: Any?) { results.add("resolve:$value") }
            override fun reject(message: String) { results.add("reject:$message") }
            // This overload records only the code, so any text check made on it sees the code and
            // not the message.
            override fun reject(code: String, message: String) { results.add("reject:$code") }
            override fun reject(throwable: Throwable) { results.add("reject:$throwable") }
        }
        val module = DownloadNativeModule(ReactApplicationContext(ApplicationProvider.getApplicationContext()))
        // The results are read as soon as download returns, so only the settles made before then
        // are counted.
        module.download(JavaOnlyMap.from(mapOf("url" to "http://localhost/a.mp4", "path" to path)), promise)
        return results
    }
}
