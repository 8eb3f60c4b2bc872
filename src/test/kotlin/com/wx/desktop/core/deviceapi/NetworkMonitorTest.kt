/*
 * Drives NetworkMonitor's network callbacks by hand with a shadow Network, and checks the
 * availability flags and the listener. The monitor runs a startup check thread. The first test
 * waits past it before calling callbacks. The second checks that a loss reported while that check
 * runs is not undone.
 */
package com.wx.desktop.core.deviceapi

import android.net.Network
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowNetwork

@RunWith(RobolectricTestRunner::class)
class NetworkMonitorTest {
    @Test
    fun followsTheDefaultNetworkCallbacks() {
        val monitor = NetworkMonitor(ApplicationProvider.getApplicationContext())
        val network = ShadowNetwork.newInstance(1)
        var notified: Network? = null
        monitor.setNetworkListener { notified = it }
        // the one-off check thread may seed the state only within its first 200 ms
        Thread.sleep(250)

        monitor.onLost(network)
        assertFalse(monitor.isNetworkAvailable)

        monitor.onAvailable(network)
        assertTrue(monitor.isNetworkAvailable)
        // The listener receives the same Network object passed to onAvailable.
        assertSame(network, notified)

        // onLosing with 30 ms left already marks the network unavailable.
        monitor.onLosing(network, 30)
        assertTrue(monitor.isNetworkUnavailable)
    }

    @Test
    fun aCallbackIsNotOverwrittenByTheStartupCheck() {
        val monitor = NetworkMonitor(ApplicationProvider.getApplicationContext())
        // the network goes while the startup check, which still sees it, is running
        monitor.onLost(ShadowNetwork.newInstance(1))
        Thread.sleep(250)
        // The loss reported during the startup check still stands after the check has finished.
        assertFalse(monitor.isNetworkAvailable)
    }
}
