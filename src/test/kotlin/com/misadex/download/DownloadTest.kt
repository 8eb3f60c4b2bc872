package com.misadex.download

import android.app.Application
import android.app.usage.StorageStatsManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Environment
import android.os.UserHandle
import android.os.storage.StorageManager
import androidx.test.core.app.ApplicationProvider
import com.misadex.download.data.DownloadRequest
import download.DownloadListener
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.StorageVolumeBuilder
import java.io.File
import java.security.MessageDigest
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * Downloads through IDownloadApi (main process) from a MockWebServer on this machine that answers
 * HEAD with the length and ranged GETs with 206.
 */
@RunWith(RobolectricTestRunner::class)
class DownloadTest {
    private val body = ByteArray(400_000) { (it * 31 % 251).toByte() }
    private val md5 = MessageDigest.getInstance("MD5").digest(body).joinToString("") { "%02x".format(it) }
    private val server = MockWebServer()
    private lateinit var app: Application

    /** Counts the callbacks a download gives its listener. */
    private class Recorder : DownloadListener {
        val done = CountDownLatch(1)
        val progressed = CountDownLatch(1)
        var error: String? = null
        override fun onSuccess(downloadId: String) = done.countDown()
        override fun onError(downloadId: String, errorMessage: String, errorCode: Int) {
            error = "$errorMessage,$errorCode"; done.countDown()
        }
        override fun onProgress2(downloadId: String, progress: Double, downloadedBytes: Long) = progressed.countDown()
    }

    @Before
    fun setUp() {
        app = ApplicationProvider.getApplicationContext()
        val cm = app.getSystemService(ConnectivityManager::class.java)!!
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
        // the device's primary storage, where the download checks its free space
        val storage = app.getSystemService(StorageManager::class.java)!!
        shadowOf(storage).addStorageVolume(
            StorageVolumeBuilder("primary", app.filesDir, "storage", UserHandle.getUserHandleForUid(0), Environment.MEDIA_MOUNTED)
                .setIsPrimary(true).setIsEmulated(true).setFsUuid(null).build()
        )
        shadowOf(app.getSystemService(StorageStatsManager::class.java)!!)
            .setStorageDeviceFreeAndTotalBytes(StorageManager.UUID_DEFAULT, 1L shl 32, 1L shl 33)
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                if (request.method == "HEAD") {
                    return MockResponse().setHeader("Content-Length", body.size)
                }
                val (start, end) = request.getHeader("Range")!!.removePrefix("bytes=").split("-").map { it.toInt() }
                return MockResponse().setResponseCode(206)
                    .setBody(Buffer().write(body, start, end - start + 1))
                    .throttleBody(20_000, 50, TimeUnit.MILLISECONDS)
            }
        }
        server.start()
    }

    @After
    fun tearDown() = server.shutdown()

    private fun request(name: String, listener: Recorder) = DownloadRequest(
        url = server.url("/res/$name").toString(),
        savePath = File(app.filesDir, name).absolutePath,
        md5 = md5,
        chunkCount = 3,
        downloadListener = listener
    )

    /** Waits for the manager's network state (read once, off the main thread, when it starts). */
    private fun settle() = Thread.sleep(400)

    @Test
    fun enqueueSavesTheFileInRangedChunksAndChecksMd5() = runBlocking {
        val api = IDownloadApi.getInstance()
        api.hasTask("none"); settle()
        val listener = Recorder()
        val req = request("a.bin", listener)

        val id = api.enqueue(req)

        assertTrue(listener.done.await(20, TimeUnit.SECONDS))
        assertEquals(null, listener.error)
        assertEquals(3, api.getStatus2(id))
        assertTrue(api.isTaskCompleted(id))
        assertEquals(md5, File(req.savePath).readBytes().let { b -> MessageDigest.getInstance("MD5").digest(b).joinToString("") { "%02x".format(it) } })
        assertEquals(3, (1..server.requestCount).map { server.takeRequest() }.count { it.getHeader("Range") != null })
    }

    @Test
    fun pauseThenResumeFinishesTheDownload() = runBlocking {
        val api = IDownloadApi.getInstance()
        api.hasTask("none"); settle()
        val listener = Recorder()
        val id = api.enqueue(request("b.bin", listener))
        assertTrue(listener.progressed.await(20, TimeUnit.SECONDS))

        api.pauseTask(id)
        assertEquals(2, api.getStatus2(id))
        assertTrue(api.getProgress(id) < 100.0)

        api.resumeTask(id)
        assertTrue(listener.done.await(20, TimeUnit.SECONDS))
        assertEquals(null, listener.error)
        assertEquals(3, api.getStatus2(id))
    }

    @Test
    fun aNewProcessRestartsAPausedDownloadFromTheDatabase() = runBlocking {
        val first = IDownloadApi.getInstance()
        first.hasTask("none"); settle()
        val listener = Recorder()
        val req = request("c.bin", listener)
        val id = first.enqueue(req)
        assertTrue(listener.progressed.await(20, TimeUnit.SECONDS))
        first.pauseTask(id)

        // the process starts again: a new API instance loads its tasks from downloadData.db
        val second: IDownloadApi = DownloadApiImpl(app)
        second.hasTask(id); settle()
        assertTrue(second.hasTask(id))
        assertEquals(2, second.getStatus2(id))
        val again = Recorder()
        second.setDownloadListener(id, again)
        second.resumeTask(id)

        assertTrue(again.done.await(20, TimeUnit.SECONDS))
        assertEquals(null, again.error)
        assertEquals(md5, app.let { File(req.savePath).readBytes() }.let { b -> MessageDigest.getInstance("MD5").digest(b).joinToString("") { "%02x".format(it) } })
    }
}
