package com.misadex.ipspace.ipc

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.app.usage.StorageStatsManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Environment
import android.os.UserHandle
import android.os.storage.StorageManager
import android.os.Bundle
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import app.ipc.IpcClientApi2
import app.ipc.IpcServer
import com.google.gson.Gson
import com.misadex.download.IDownloadApi
import com.misadex.download.data.DownloadRequest
import com.misadex.exception.IpcApiException
import com.misadex.ipspace.ipc.client.IpcClientApi
import com.misadex.ipspace.ipc.server.ProcessDataService
import com.wx.desktop.core.util.ContextUtil
import com.wx.support.AppImp
import com.misadex.ipspace.DesktopApiProvider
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
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.StorageVolumeBuilder
import java.io.File
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

/**
 * All processes share this JVM: a client made as in the "pendant" process binds in-process to the
 * main process's ProcessDataService, which runs the actors by id; here the download actor (90)
 * downloading from a MockWebServer on this machine.
 */
@RunWith(RobolectricTestRunner::class)
class IpcTest {
    private val body = ByteArray(200_000) { (it % 199).toByte() }
    private val server = MockWebServer()
    private lateinit var app: Application
    private lateinit var service: ServiceController<ProcessDataService>
    private lateinit var client: IpcClientApi2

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
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                if (request.method == "HEAD") return MockResponse().setHeader("Content-Length", body.size)
                val (start, end) = request.getHeader("Range")!!.removePrefix("bytes=").split("-").map { it.toInt() }
                return MockResponse().setResponseCode(206).setBody(Buffer().write(body, start, end - start + 1))
                    .throttleBody(20_000, 20, TimeUnit.MILLISECONDS)
            }
        }
        server.start()
        // the download manager reads the network state once, off the main thread, when it starts
        IDownloadApi.getInstance().hasTask("none")
        Thread.sleep(400)

        // the main process's app context, which DesktopApplication set up
        val main = ContextUtil.getInitializer()
        // the client is made as in the pendant process...
        ContextUtil.initializer = AppImp(app, "pendant").apply { setFinder(DesktopApiProvider(app)) }
        client = IpcClientApi2.instance
        // ...and the service runs in the main process, which registers the actors when it starts
        ContextUtil.initializer = main
        service = Robolectric.buildService(ProcessDataService::class.java).create()
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, ProcessDataService::class.java), service.get().onBind(Intent())
        )
        val connected = AtomicBoolean(false)
        client.connect("test", object : IpcClientApi2.ConnectionListener {
            override fun onConnected() {
                connected.set(true)
            }
        })
        loopUntil { connected.get() }
    }

    @After
    fun tearDown() {
        client.disconnect()
        service.destroy()
        server.shutdown()
    }

    /** Runs the main looper (where the service delivers single results) until the condition holds. */
    private fun loopUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertTrue("timed out", condition())
    }

    private fun download(name: String): Pair<String, String> {
        val request = DownloadRequest(server.url("/$name").toString(), File(app.filesDir, name).absolutePath, chunkCount = 2)
        return request.id to Gson().toJson(request)
    }

    @Test
    fun everyCallFormReachesTheDownloadActorAndBack() {
        val (id, json) = download("a.bin")

        // Observable: enqueue (-1) streams "progress,speed" items, then completes
        val stream = client.requestObservable(90, -1, json).test()
        loopUntil { stream.isTerminated }
        stream.assertComplete()
        assertTrue(stream.valueCount() > 0)
        assertEquals(body.size.toLong(), File(app.filesDir, "a.bin").length())

        // sync: has task (13), status (1) = 3 done
        assertEquals("true", client.requestSync(90, 13, id))
        assertEquals("3", client.requestSync(90, 1, id))

        // Maybe: is completed (-6)
        val maybe = (client as IpcClientApi).requestMaybe(90, -6, id).test()
        loopUntil { maybe.isTerminated }
        maybe.assertValue("true")

        // Single: cancel (-4) answers code 0 and drops the task
        val single = client.requestSingle(90, -4, id).test()
        loopUntil { single.isTerminated }
        single.assertValue("{\"code\":0}")
        assertEquals("false", client.requestSync(90, 13, id))
    }

    @Test
    fun requestAsyncRunsTheActorWithoutAnAnswer() {
        val (id, json) = download("b.bin")
        client.requestObservable(90, -1, json).subscribe({}, {})
        loopUntil { client.requestSync(90, 13, id) == "true" }

        client.requestAsync(90, 7, null) // cancel all

        loopUntil { client.requestSync(90, 13, id) == "false" }
    }

    @Test
    fun aProcessEventReachesTheListenersOfItsId() {
        val received = AtomicReference<String>()
        client.registerEventListener("PENDANT_IPC_EVENT", object : IpcEventListener.Stub() {
            override fun onEvent(eventId: String, data: Bundle) {
                received.set(data.getString("event_name"))
            }
        })

        IpcServer.locator.locate().notifyProcessEvent("PENDANT_IPC_EVENT", Bundle().apply { putString("event_name", "role_changed") })
        // the system hands the last started intent (the event) to the running service
        service.get().onStartCommand(generateSequence { shadowOf(app).nextStartedService }.last(), 0, 1)

        loopUntil { received.get() == "role_changed" }
    }

    @Test
    fun anActorThatIsNotRegisteredFailsWith30007() {
        val single = client.requestSingle(99, -1, "x").test()
        loopUntil { single.isTerminated }
        single.assertError { it is IpcApiException && it.code == 30007 }
    }
}
