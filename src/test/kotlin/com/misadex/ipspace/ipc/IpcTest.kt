package com.misadex.ipspace.ipc

import android.content.ComponentName
import android.os.Bundle
import android.os.Looper
import app.ipc.IIpcClientApi
import app.ipc.IpcServer
import com.misadex.exception.IpcApiException
import com.misadex.ipspace.AppHost
import com.misadex.ipspace.ipc.server.ProcessDataService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

/**
 * The pendant process's client binds to the main process's ProcessDataService (Android creates it for
 * the bind and answers with its binder), which runs the actors by id. One JVM runs one process at a
 * time, so the service's code runs as the pendant here: the actors' answers that depend on the process
 * (the download actor serves the main process only) are not reached through it.
 */
@RunWith(RobolectricTestRunner::class)
class IpcTest {
    private lateinit var client: IIpcClientApi

    @Before
    fun setUp() {
        AppHost.startProcess("pendant")
        client = IIpcClientApi.instance
        val connected = AtomicBoolean(false)
        client.connect("test", object : IIpcClientApi.ConnectionListener {
            override fun onConnected() {
                connected.set(true)
            }
        })
        loopUntil { connected.get() }
    }

    @After
    fun tearDown() {
        client.disconnect()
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

    @Test
    fun aSyncCallReachesTheActorAndBack() {
        // an action that the download actor (90) does not know is answered with code 0
        assertEquals("{\"code\":0}", client.requestSync(90, 99, null))
    }

    @Test
    fun afterADisconnectAndConnect_theMainProcessDyingIsFollowedByAReconnect() {
        client.disconnect()
        val connected = AtomicBoolean(false)
        client.connect("test", object : IIpcClientApi.ConnectionListener {
            override fun onConnected() {
                connected.set(true)
            }
        })
        loopUntil { connected.get() }
        connected.set(false)
        // the main process dies: the system tells the client's connection
        shadowOf(AppHost.app).boundServiceConnections.last()
            .onServiceDisconnected(ComponentName(AppHost.app, ProcessDataService::class.java))

        loopUntil { connected.get() }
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
        // the system hands the started intent (the event) to the running service
        AppHost.runLooper(100)

        loopUntil { received.get() == "role_changed" }
    }

    @Test
    fun anActorThatIsNotRegisteredFailsWith30007() {
        val single = client.requestSingle(99, -1, "x").test()
        loopUntil { single.isTerminated }
        single.assertError { it is IpcApiException && it.code == 30007 }
    }
}
