// Stands in for what the phone's ConnectivityManager does and Robolectric's lacks: a default-network callback hears of
// the default network when it registers. Registered for all tests and the start in src/test/resources/robolectric.properties (shadows=).
package com.misadex.ipspace

import android.net.ConnectivityManager
import android.os.Handler
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowConnectivityManager

/**
 * The host's part: as on a phone, a default-network callback is told at once, on its handler, of the default network
 * that is up (onAvailable, then its capabilities); Robolectric tells it only when the network's capabilities are set.
 */
@Implements(ConnectivityManager::class)
class HostNetwork : ShadowConnectivityManager() {
    @Implementation
    override fun registerDefaultNetworkCallback(callback: ConnectivityManager.NetworkCallback, handler: Handler?) {
        super.registerDefaultNetworkCallback(callback, handler)
        activeNetwork?.let { setNetworkCapabilities(it, getNetworkCapabilities(it)) }
    }
}
