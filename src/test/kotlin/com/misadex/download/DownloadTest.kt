/*
 * Runs IDownloadApi end to end against the StandIn server: chunked downloads checked by MD5, an
 * MD5 mismatch, pause and resume, and a zip fetched and unpacked through the page's jsHelper
 * bridge. One test swaps in its own MockWebServer to send a short range response. Each test writes
 * its file into StandIn's files dir, enqueues a DownloadRequest with a Recorder listener, and
 * pumps the main looper through waitFor until a latch opens. setUp points the app at StandIn and
 * tearDown closes it, so the server setting and files do not carry into the next test.
 */
package com.misadex.download

import android.app.Application
import com.misadex.ipspace.AppHost
import com.misadex.download.data.DownloadRequest
import download.DownloadListener
import kotlinx.coroutines.runBlocking
import app.util.FileUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.security.MessageDigest
import java.util.concurrent.CountDownLatch
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer

/**
 * Downloads through IDownloadApi (main process) from the app's server stand-in on this machine, which
 * answers HEAD with the length and ranged GETs with 206.
 */
@RunWith(RobolectricTestRunner::class)
class DownloadTest {
    /**
     * 12,000,000 bytes of a repeating pattern. With chunkCount = 3, each range is about 4,000,000
     * bytes.
     */
    private val body = ByteArray(12_000_000) { (it * 31 % 251).toByte() }
    /**
     * Lowercase hex, the same form the download request carries and the first test recomputes from
     * the saved file.
     */
    private val md5 = MessageDigest.getInstance("MD5").digest(body).joinToString("") { "%02x".format(it) }
    private lateinit var app: Application

    /** Counts the callbacks a download gives its listener. */
    private class Recorder : DownloadListener {
        val done = CountDownLatch(1)
        val progressed = CountDownLatch(1)
        var error: String? = null
        /**
         * Both success and error open the same latch, so waitFor returns either way. error tells
         * the two apart.
         */
        override fun onSuccess(downloadId: String) = done.countDown()
        override fun onError(downloadId: String, errorMessage: String, errorCode: Int) {
            error = "$errorMessage,$errorCode"; done.countDown()
        }
        /**
         * Only the first progress callback matters; the pause test waits on it before pausing.
         */
        override fun onProgress(downloadId: String, progress: Double, downloadedBytes: Long) = progressed.countDown()
    }

    @Before
    fun setUp() {
        app = AppHost.app
        // use() starts the server on first call and sets the server setting. request() writes its
        // files under res.
        File(StandIn.use(), "res").mkdirs()
    }

    @After
    fun tearDown() = StandIn.close()

    /** The file is put in the stand-in's files dir, served under cdn/. */
    private fun request(name: String, listener: Recorder, md5: String = this.md5): DownloadRequest {
        File(StandIn.dir, "res/$name").writeBytes(body)
        return DownloadRequest(
            url = StandIn.url + "cdn/res/$name",
            savePath = File(app.filesDir, name).absolutePath,
            md5 = md5,
            chunkCount = 3,
            downloadListener = listener
        )
    }

    /** Waits for [latch] while the main thread runs, as on a phone: the network callbacks come on it. */
    private fun waitFor(latch: CountDownLatch): Boolean {
        // 20 s deadline. If it passes, the method returns false and the caller's assertTrue fails.
        val end = System.currentTimeMillis() + 20_000
        while (latch.count > 0 && System.currentTimeMillis() < end) AppHost.runLooper(100)
        return latch.count == 0L
    }

    @Test
    fun enqueueSavesTheFileInRangedChunksAndChecksMd5() = runBlocking {
        val api = IDownloadApi.getInstance()
        val listener = Recorder()
        val req = request("a.bin", listener)

        val id = api.enqueue(req)

        assertTrue(waitFor(listener.done))
        assertEquals(null, listener.error)
        // The test expects status 3 for a finished task.
        assertEquals(3, api.getStatus(id))
        assertTrue(api.isTaskCompleted(id))
        assertEquals(md5, File(req.savePath).readBytes().let { b -> MessageDigest.getInstance("MD5").digest(b).joinToString("") { "%02x".format(it) } })
    }

    @Test
    fun aFileOfAnotherMd5IsAnError() = runBlocking {
        val listener = Recorder()
        // A well-formed MD5 that does not match the body, so the download must end in an error
        // mentioning MD5.
        IDownloadApi.getInstance().enqueue(request("d.bin", listener, "0123456789abcdef0123456789abcdef"))

        assertTrue(waitFor(listener.done))
        assertTrue(listener.error, listener.error!!.contains("MD5"))
    }

    @Test
    fun aPartThatEndsShortIsAnError() = runBlocking {
        // a server that promises 1000 bytes and answers each range with 10
        val server = MockWebServer()
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) =
                if (request.method == "HEAD") MockResponse().setHeader("Content-Length", 1000)
                else MockResponse().setResponseCode(206).setBody(Buffer().write(ByteArray(10)))
        }
        server.start()
        val listener = Recorder()
        IDownloadApi.getInstance().enqueue(DownloadRequest(url = server.url("/c.bin").toString(),
            savePath = File(app.filesDir, "c.bin").absolutePath, chunkCount = 1, retryCount = 0, downloadListener = listener))

        assertTrue(waitFor(listener.done))
        server.shutdown()
        assertTrue(listener.error != null)
    }

    @Test
    fun thePageDownloadsAndUnpacksThroughTheBridge() {
        val zip = StandIn.zip("h5res/pack.zip", "pack/a.txt" to "hello")
        StandIn.openHome()
        StandIn.jsHelper().downloadFile("""{"taskId":"t1","autoUnzip":true,"downloadFileList":[{"url":"${StandIn.url}cdn/h5res/pack.zip",""" +
            """"md5":"${FileUtils.getFileMd5(zip)}","savePath":"/cx/pack.zip","unzipPath":"/cx"}]}""", "onFail")

        val out = File(app.getExternalFilesDir(null), "cx/pack/a.txt")
        val end = System.currentTimeMillis() + 20_000
        // No listener here: the test polls for up to 20 s until the unpacked file appears.
        while (!out.exists() && System.currentTimeMillis() < end) AppHost.runLooper(200)
        assertEquals("hello", out.readText())
    }

    @Test
    fun pauseThenResumeFinishesTheDownload() = runBlocking {
        val api = IDownloadApi.getInstance()
        val listener = Recorder()
        val id = api.enqueue(request("b.bin", listener))
        // Pausing only after progress means some bytes have already arrived.
        assertTrue(waitFor(listener.progressed))

        api.pauseTask(id)
        assertEquals(2, api.getStatus(id))
        // Progress below 100 shows the pause took effect before the file completed.
        assertTrue(api.getProgress(id) < 100.0)

        api.resumeTask(id)
        assertTrue(waitFor(listener.done))
        assertEquals(null, listener.error)
        assertEquals(3, api.getStatus(id))
    }
}
