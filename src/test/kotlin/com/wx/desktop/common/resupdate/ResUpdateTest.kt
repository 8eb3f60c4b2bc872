package com.wx.desktop.common.resupdate

import org.robolectric.shadows.StorageVolumeBuilder
import android.os.storage.StorageManager
import android.os.UserHandle
import android.app.usage.StorageStatsManager
import android.app.Application
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Environment
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import app.util.FileUtils
import download.DownloadListener
import com.misadex.download.IDownloadApi
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/** The common resource zip is downloaded from the server on this machine and unpacked with its version. */
@RunWith(RobolectricTestRunner::class)
class ResUpdateTest {
    private val server = MockWebServer()
    private lateinit var app: Application
    private lateinit var zip: ByteArray

    @Before
    fun setUp() {
        app = ApplicationProvider.getApplicationContext()
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        val cm = app.getSystemService(ConnectivityManager::class.java)!!
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
        // the device's primary storage, where the download checks its free space
        val storage = app.getSystemService(StorageManager::class.java)!!
        shadowOf(storage).addStorageVolume(
            StorageVolumeBuilder("primary", app.filesDir, "storage", UserHandle.getUserHandleForUid(0), Environment.MEDIA_MOUNTED)
                .setIsPrimary(true).setIsEmulated(true).setFsUuid(null).build()
        )
        shadowOf(app.getSystemService(StorageStatsManager::class.java)!!)
            .setStorageDeviceFreeAndTotalBytes(StorageManager.UUID_DEFAULT, 1L shl 32, 1L shl 33)
        zip = ByteArrayOutputStream().also { bytes ->
            ZipOutputStream(bytes).use {
                it.putNextEntry(ZipEntry("common.version"))
                it.write("3".toByteArray())
                it.closeEntry()
                it.putNextEntry(ZipEntry("festival.png"))
                it.write(ByteArray(3000) { i -> i.toByte() })
                it.closeEntry()
            }
        }.toByteArray()
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                if (request.method == "HEAD") return MockResponse().setHeader("Content-Length", zip.size)
                val range = request.getHeader("Range") ?: return MockResponse().setBody(Buffer().write(zip))
                val (start, end) = range.removePrefix("bytes=").split("-").map { it.toInt() }
                return MockResponse().setResponseCode(206).setBody(Buffer().write(zip, start, end - start + 1))
            }
        }
        server.start()
    }

    @After
    fun tearDown() = server.shutdown()

    private fun loopUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    @Test
    fun commonResourcesAreDownloadedAndUnpacked() {
        val md5 = File(app.cacheDir, "c.zip").apply { writeBytes(zip) }.let { FileUtils.getFileMd5(it)!! }
        val data = ResUpdateManager.createResData(-100, server.url("/common.zip").toString(), md5, 3, zip.size.toLong(), 10)!!
        // the downloader reads the network state once, off the main thread, when it starts
        IDownloadApi.getInstance().hasTask("none")
        Thread.sleep(400)
        var done = false
        ResUpdateManager().downloadCommonRes(data, object : DownloadListener {
            override fun onSuccess(downloadId: String) { done = true }
            override fun onError(downloadId: String, errorMessage: String, errorCode: Int) {}
        })
        val commonDir = File(RoleResManager.getCommonDirPath()!!)
        loopUntil { File(commonDir, "festival.png").exists() && !File(data.savaPath).exists() }

        assertTrue(done)
        assertEquals(3000L, File(commonDir, "festival.png").length())
        assertEquals(3, RoleResManager.getCommonVersion())
        assertFalse("zip kept after unpacking", File(data.savaPath).exists())
    }
}
