package com.wx.desktop.common.appupdate

import org.robolectric.shadows.StorageVolumeBuilder
import android.os.storage.StorageManager
import android.os.UserHandle
import android.os.Environment
import android.app.usage.StorageStatsManager
import android.Manifest
import android.app.Application
import android.app.NotificationManager
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import app.util.AesUtil
import app.util.FileUtils
import com.misadex.download.IDownloadApi
import com.wx.desktop.common.util.SpUtils
import envconfig.EnvConfigModule
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.io.File

/**
 * The update check asks the server on this machine, downloads the newer APK, checks its md5 and
 * posts the update notification, whose button installs the APK.
 */
@RunWith(RobolectricTestRunner::class)
class AppUpdateTest {
    private val apk = ByteArray(50_000) { (it % 251).toByte() }
    private val server = MockWebServer()
    private lateinit var app: Application

    @Before
    fun setUp() {
        app = ApplicationProvider.getApplicationContext()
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
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        File(app.cacheDir, "src.apk").writeBytes(apk)
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = when {
                request.path == "/user/appVersion" -> MockResponse().setBody(AesUtil.encrypt(
                    """{"code":1,"content":{"versionID":99999,"verName":"9.9","downUrl":"${server.url("/app.apk")}","md5":"${fileMd5()}","size":${apk.size}}}"""
                ))
                request.method == "HEAD" -> MockResponse().setHeader("Content-Length", apk.size)
                else -> {
                    val range = request.getHeader("Range")
                    if (range == null) MockResponse().setBody(Buffer().write(apk)) else {
                        val (start, end) = range.removePrefix("bytes=").split("-").map { it.toInt() }
                        MockResponse().setResponseCode(206).setBody(Buffer().write(apk, start, end - start + 1))
                    }
                }
            }
        }
        server.start()
        System.setProperty(EnvConfigModule.SERVER_SETTING, server.url("/").toString())
        SpUtils.setCheckPlocy(true)
    }

    private fun fileMd5(): String = FileUtils.getFileMd5(File(app.cacheDir, "src.apk"))!!

    @After
    fun tearDown() {
        System.clearProperty(EnvConfigModule.SERVER_SETTING)
        server.shutdown()
    }

    @Test
    fun newerVersionIsDownloadedNotifiedAndInstalled() {
        // the downloader reads the network state once, off the main thread, when it starts
        IDownloadApi.getInstance().hasTask("none")
        Thread.sleep(400)
        AppUpdateManager.checkUpdate()
        val nm = app.getSystemService(NotificationManager::class.java)
        val end = System.currentTimeMillis() + 20_000
        while (shadowOf(nm).allNotifications.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
        assertEquals(1, shadowOf(nm).allNotifications.size)
        assertTrue(AppUpdateManager.isApkValid(getSavedUpdateInfo()!!.md5))

        UpdateNotifyReceiver().onReceive(app, Intent("ipspace_update_intent_action")
            .putExtra("update_intent_extra_key", "ipspace_update_intent_action"))

        val install = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        assertTrue(shadowOf(nm).allNotifications.isEmpty())
    }

    @Test
    fun aDamagedApkIsNotInstalled() {
        AppUpdateManager.apkFile(app).apply { parentFile!!.mkdirs(); writeBytes(apk.copyOf(10)) }
        assertFalse(AppUpdateManager.isApkValid(fileMd5()))
        UpdateNotifyReceiver().onReceive(app, Intent("ipspace_update_intent_action")
            .putExtra("update_intent_extra_key", "ipspace_update_intent_action"))
        assertNull(shadowOf(app).nextStartedActivity)
    }
}
