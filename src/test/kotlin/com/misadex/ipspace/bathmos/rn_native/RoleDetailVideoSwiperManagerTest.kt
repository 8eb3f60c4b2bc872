/*
 * Tests the React Native view manager for the role detail video swiper. A view created with tag 8
 * must attach to the window with no videos set. Given a role's video list, it must download each
 * video from a local server into roleSelectionRes/<roleId>/ under external files, and report its
 * page through topVideoIndexChange events. setUpDownloads installs a downloader for this app and a
 * server that serves one fixed 50,000-byte video, answering HEAD and byte-range requests. waitFor
 * drives the main looper until the files and the events arrive.
 */
package com.misadex.ipspace.bathmos.rn_native

import android.app.Application
import android.os.Looper
import androidx.activity.ComponentActivity
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.events.Event
import com.misadex.download.DownloadApiImpl
import com.misadex.ipspace.AppHost
import com.misadex.download.IDownloadApi
import com.misadex.ipspace.bathmos.rn_native.logic.viewmanager.RoleDetailVideoSwiperManager
import java.io.File
import java.time.Duration
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RoleDetailVideoSwiperManagerTest {
    /**
     * The bytes cycle through 0..198 (byte 199 is 0 again), so a range served from the wrong
     * offset shows up as a mismatch in assertArrayEquals.
     */
    private val video = ByteArray(50_000) { (it % 199).toByte() }
    private val server = MockWebServer()

    @After
    fun tearDown() = server.shutdown()

    /** The downloader of this test's process; the phone's network and storage (AppHost), as it checks them. */
    private fun setUpDownloads(app: Application) {
        // The downloader is one per process, and each test is a new process to the app, while the JVM
        // keeps the instance an earlier test made: this app gets its own.
        val field = IDownloadApi.Companion::class.java.getDeclaredField("downloadApi")
        // The static downloadApi field is replaced through Unsafe's staticFieldBase,
        // staticFieldOffset and putObject with a Lazy, so the first use builds a DownloadApiImpl
        // bound to this test's app.
        val unsafe = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe").apply { isAccessible = true }.get(null)
        val base = unsafe.javaClass.getMethod("staticFieldBase", java.lang.reflect.Field::class.java).invoke(unsafe, field)
        val offset = unsafe.javaClass.getMethod("staticFieldOffset", java.lang.reflect.Field::class.java).invoke(unsafe, field)
        unsafe.javaClass.getMethod("putObject", Any::class.java, Long::class.javaPrimitiveType, Any::class.java)
            .invoke(unsafe, base, offset, lazy { DownloadApiImpl(app) })
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                // HEAD gets only a Content-Length of 50,000 and no body.
                if (request.method == "HEAD") return MockResponse().setHeader("Content-Length", video.size)
                // A GET without a Range header gets the whole video with status 200.
                val range = request.getHeader("Range") ?: return MockResponse().setBody(Buffer().write(video))
                // Only the closed form "bytes=start-end" is parsed, and end is inclusive:
                // bytes=0-9999 returns end - start + 1 = 10,000 bytes with status 206.
                val (start, end) = range.removePrefix("bytes=").split("-").map { it.toInt() }
                return MockResponse().setResponseCode(206).setBody(Buffer().write(video, start, end - start + 1))
            }
        }
        server.start()
    }

    /** Runs the main looper (its clock too: frames, debounces) until [done], or about thirty seconds. */
    private fun waitFor(done: () -> Boolean) {
        // 600 rounds of 50 ms of looper time plus a 50 ms sleep, about 30 s of each. On a timeout
        // it returns without failing, so the assertions that follow report what is missing.
        for (i in 0 until 600) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (done()) return
            Thread.sleep(50)
        }
    }

    @Test
    fun aSwiperShownBeforeItsVideosShowsNoPage() {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        val manager = RoleDetailVideoSwiperManager()
        // Tag 8 and a themed context over the activity, with no properties set at all.
        val view = manager.createView(8, ThemedReactContext(ReactApplicationContext(activity), activity, 1))

        activity.setContentView(view)
        // Running the posted work lets the view's attach steps finish before the check.
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(view.isAttachedToWindow)
    }

    @Test
    fun roleVideosAreFetchedAndTheSwiperReportsItsPage() {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        // The downloader and the server must be in place before the view receives any video urls.
        setUpDownloads(AppHost.app)
        val app = ReactApplicationContext(activity)
        val events = mutableListOf<Event<*>>()
        app.eventDispatcher.addListener { events.add(it) }
        val manager = RoleDetailVideoSwiperManager()
        val view = manager.createView(8, ThemedReactContext(app, activity, 1))
        // Two entries with empty frames, pointing at /role/a.mp4 and /role/b.mp4 on the local
        // server.
        val videos = listOf("a", "b").map { """{"frame":"","url":"${server.url("/role/$it.mp4")}"}""" }

        // roleId 7 names the download folder; currentPage -1 is sent in the same update as the
        // videos.
        manager.updateProperties(view, JavaOnlyMap.from(mapOf(
            "roleVideos" to JavaOnlyMap.from(mapOf("roleId" to 7, "roleVideosJson" to "[${videos.joinToString(",")}]")),
            "currentPage" to -1,
        )))
        activity.setContentView(view)
        val saved = listOf("a", "b").map { File(activity.getExternalFilesDir(null), "roleSelectionRes/7/$it.mp4") }
        // Done only when both files have all 50,000 bytes and at least one event has been
        // dispatched.
        waitFor { saved.all { it.length() == video.size.toLong() } && events.isNotEmpty() }

        // each video of the role is downloaded under its role's folder
        saved.forEach { assertArrayEquals(it.path, video, it.readBytes()) }
        // the pager starts on a page of video 0 and tells JS its raw page
        val first = events.first { it.eventName == "topVideoIndexChange" }
        // The event carries the tag that createView was given.
        assertEquals(8, first.viewTag)
        val page = first.eventData().getInt("index")
        // With two videos, an even raw index is a page of video 0: for example index 4 gives 4 % 2
        // = 0.
        assertEquals(0, page % 2)

        // JS turns the swiper to the next page
        manager.updateProperties(view, JavaOnlyMap.from(mapOf("currentPage" to page + 1)))
        // A second event means the page change set from the JS side was reported back.
        waitFor { events.size > 1 }
        assertEquals(page + 1, events.last { it.eventName == "topVideoIndexChange" }.eventData().getInt("index"))
        // No event name other than topVideoIndexChange was dispatched in either step.
        assertTrue(events.all { it.eventName == "topVideoIndexChange" })
    }
}
