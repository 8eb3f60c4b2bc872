/*
 * Tracks whether the device's default network can reach the internet. On API 26 and up it
 * registers itself as a default-network callback run on the main looper, and each callback
 * overwrites the cached state. A background check at construction fills that state only if no
 * callback has set it first. On older versions no callback is registered, so availability is
 * queried from the connectivity manager on every call. Only onAvailable notifies the optional
 * listener.
 */
package com.misadex.download.logic.network

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.os.Build
import android.os.Handler
import android.os.Looper
import androidx.annotation.RequiresApi
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import logging.Logger3

class NetworkMonitor(context: Context) : ConnectivityManager.NetworkCallback() {
    private val connectivityManager: ConnectivityManager =
        context.getSystemService(ConnectivityManager::class.java)!!
    /**
     * Volatile because callbacks write it on the main thread while isNetworkAvailable may read it
     * from any thread.
     */
    @Volatile
    private var networkState: NetworkState = NetworkState.NOT_SET
    private var listener: NetworkListener? = null

    enum class NetworkState {
        NOT_SET, AVAILABLE, LOSING, UNAVAILABLE
    }

    init {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Callbacks and the posted initial write both run on the main looper, so they never
            // interleave and the NOT_SET check in initNetworkState sees every earlier callback.
            connectivityManager.registerDefaultNetworkCallback(this, Handler(Looper.getMainLooper()))
        }
        initNetworkState()
    }

    private fun initNetworkState() {
        CoroutineScope(Dispatchers.Default).launch {
            val available = withTimeoutOrNull(200) {
                isInternetAvailable()
            }
            Handler(Looper.getMainLooper()).post {
                // a timed-out check keeps the current state, and a state set by a callback is kept
                if (networkState == NetworkState.NOT_SET) {
                    networkState = when (available) {
                        true -> NetworkState.AVAILABLE
                        false -> NetworkState.UNAVAILABLE
                        else -> networkState
                    }
                }
                Logger3.i("NetworkMonitor", "Initial network state: $networkState")
            }
        }
    }


    /**
     * Returns false when there is no active network or its capabilities are null. It checks only
     * the INTERNET capability, not whether the network was validated.
     */
    fun isInternetAvailable(): Boolean {
        val activeNetwork = connectivityManager.activeNetwork ?: return false
        val networkCapabilities = connectivityManager.getNetworkCapabilities(activeNetwork)
        return networkCapabilities?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) ?: false
    }

    /**
     * The listener is invoked only from onAvailable, which fires only when the callback was
     * registered on API 26 and up.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    fun setListener(listener: NetworkListener) {
        this.listener = listener
    }

    /**
     * On API 26 and up this must run to release the registration made in init. Below that nothing
     * was registered, so it does nothing.
     */
    fun stopMonitoring() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            connectivityManager.unregisterNetworkCallback(this)
        }
    }

    fun isNetworkAvailable(): Boolean {
        // The cached path treats NOT_SET and LOSING as unavailable. For example, before the
        // initial check has posted its result, this returns false even with a working connection.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            networkState == NetworkState.AVAILABLE
        } else {
            isInternetAvailable()
        }
    }

    fun isNetworkUnavailable(): Boolean {
        return !isNetworkAvailable()
    }

    fun isWifiConnected(): Boolean {
        val activeNetwork = connectivityManager.activeNetwork ?: return false
        val networkCapabilities = connectivityManager.getNetworkCapabilities(activeNetwork)
        return networkCapabilities?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ?: false
    }

    /**
     * Runs on the main looper. The state is set before the listener is called, so the listener
     * already sees AVAILABLE.
     */
    override fun onAvailable(network: Network) {
        super.onAvailable(network)
        Logger3.i("NetworkMonitor", "onAvailable() called with: network = [$network]")
        networkState = NetworkState.AVAILABLE
        listener?.onNetworkAvailable(network)
    }

    /**
     * A network that is still up but about to go makes isNetworkAvailable return false from here
     * on.
     */
    override fun onLosing(network: Network, maxMsToLive: Int) {
        super.onLosing(network, maxMsToLive)
        Logger3.i(
            "NetworkMonitor",
            "onLosing() called with: network = [$network], maxMsToLive = [$maxMsToLive]"
        )
        networkState = NetworkState.LOSING
    }

    override fun onLost(network: Network) {
        super.onLost(network)
        Logger3.d("NetworkMonitor", "onLost() called with: network = [$network]")
        networkState = NetworkState.UNAVAILABLE
    }

    override fun onUnavailable() {
        super.onUnavailable()
        Logger3.i("NetworkMonitor", "onUnavailable() called")
        networkState = NetworkState.UNAVAILABLE
    }

    interface NetworkListener {
        fun onNetworkAvailable(network: Network)
    }
}
