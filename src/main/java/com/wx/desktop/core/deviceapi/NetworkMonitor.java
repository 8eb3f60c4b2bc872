/*
 * Tracks whether the device has network access. On Android O and later the constructor registers
 * this object for default-network callbacks, which are delivered on the main thread. It also
 * starts a thread that checks the active network once to seed the state. After that the callbacks
 * move state between AVAILABLE and UNAVAILABLE, and onAvailable also tells the listener.
 * isNetworkAvailable reads that state on O and later, and on older versions, where no callback is
 * registered, it asks ConnectivityManager directly.
 */
package com.wx.desktop.core.deviceapi;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

import logging.Logger3;

public class NetworkMonitor extends ConnectivityManager.NetworkCallback {

    private ConnectivityManager connectivityManager;
    /**
     * Only onAvailable calls it; loss events never reach it.
     */
    NetworkAvailableListener listener;

    private Thread thread;

    public enum NetworkState {
        NOT_SET,
        AVAILABLE,
        /* Not used */
        LOSING,
        UNAVAILABLE,
    }

    /**
     * Written by the callbacks and by the start-up thread and read from any thread, hence
     * volatile; while it is NOT_SET, isNetworkAvailable returns false on O and later.
     */
    private volatile NetworkState state;

    /**
     * Lets the start-up thread set state atomically, and only while it is still NOT_SET.
     */
    private static final AtomicReferenceFieldUpdater<NetworkMonitor, NetworkState> STATE_UPDATER =
            AtomicReferenceFieldUpdater.newUpdater(NetworkMonitor.class, NetworkState.class, "state");

    public NetworkMonitor(Context ctx){
        try {
            this.state = NetworkState.NOT_SET;
            // 获取ConnectivityManager
            connectivityManager = ctx.getSystemService(ConnectivityManager.class);
            // 注册监听
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                connectivityManager.registerDefaultNetworkCallback(this, new Handler(Looper.getMainLooper()));
            }

            long startCheck = SystemClock.elapsedRealtime();

            thread = new Thread(() -> checkNetworkInThread(startCheck));
            thread.start();
        } catch (Exception e) {
            Logger3.INSTANCE.e("NetworkMonitor", "init", e);
        }
    }

    /**
     * 使用线程，在200ms内检测一次网络连接状态，若超过，就不要了
     */
    private void checkNetworkInThread(long startCheck) {
        // The result counts only if the check finished within 200 ms of startCheck. For example,
        // connected after 150 ms with no callback yet gives AVAILABLE, while an answer at 250 ms
        // leaves NOT_SET, and isNetworkAvailable stays false until a callback arrives.
        boolean connected =isNetworkConnected();
        if(connected){
            if(SystemClock.elapsedRealtime() - startCheck < 200){
                Logger3.INSTANCE.d("NetworkMonitor","init: thread AVAILABLE");
                // Only seeds the state if no callback has set it yet.
                STATE_UPDATER.compareAndSet(this, NetworkState.NOT_SET, NetworkState.AVAILABLE);
            }
        }else{
            if(SystemClock.elapsedRealtime() - startCheck < 200){
                Logger3.INSTANCE.d("NetworkMonitor","init: thread UNAVAILABLE");
                STATE_UPDATER.compareAndSet(this, NetworkState.NOT_SET, NetworkState.UNAVAILABLE);
            }

        }
        // The thread ends when this method returns; clearing the field just drops the reference to
        // it.
        thread= null;
        Logger3.INSTANCE.i("NetworkMonitor","run: checkNetworkIsAvailable state="+state);
    }

    //检查网络是否连接
    public boolean isNetworkConnected() {
        // 首先获取当前激活的网络信息
        boolean isAvailable = false;
        try {
            // A null result, meaning no active network, counts as unavailable, and so does any
            // exception.
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            if (info != null && info.isAvailable()) {
                isAvailable = true;
            }
        } catch (Exception e) {
            Logger3.INSTANCE.e("NetworkMonitor", "checkNetworkIsAvailable", e);
        }
        Logger3.INSTANCE.i("NetworkMonitor","isNetworkConnected  isAvailable : "+isAvailable);
        return isAvailable;
    }
    // Returns true if we have an internet connection, false otherwise.
    public boolean  isNetworkAvailable() {
        // On O and later only the callback-driven state is consulted, so this stays false until a
        // callback or the start-up check sets AVAILABLE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return state == NetworkState.AVAILABLE;
        }
        return isNetworkConnected();
    }

    public boolean isNetworkUnavailable() {
        return !isNetworkAvailable();
    }

    /**
     * True only when the active network is Wi-Fi and is connected or connecting; with no active
     * network it returns false.
     */
    public boolean isWifiConnected() {
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                Logger3.INSTANCE.i("NetworkMonitor","wifi状态为：true");
                return true;
            } else {
                Logger3.INSTANCE.i("NetworkMonitor","wifi状态为：false");
                return false;
            }
        } else {
            Logger3.INSTANCE.i("NetworkMonitor","wifi activeNetwork为空返回false");
            return false;
        }
    }

    /**
     * The listener only fires where callbacks are registered, which is O and later.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public void setNetworkListener(NetworkAvailableListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAvailable(@NonNull Network network) {
        super.onAvailable(network);
        Logger3.INSTANCE.i("NetworkMonitor", "onAvailable() called with: network = [" + network + "]");
        this.state = NetworkState.AVAILABLE;

        // Reading the field once into a local keeps a concurrent setNetworkListener from changing
        // the listener between the null check and the call.
        NetworkAvailableListener listener = this.listener;
        if (listener != null) {
            listener.onNetworkAvailable(network);
        }
    }

    @Override
    public void onBlockedStatusChanged(@NonNull Network network, boolean blocked) {
        super.onBlockedStatusChanged(network, blocked);
    }

    @Override
    public void onCapabilitiesChanged(@NonNull Network network, @NonNull NetworkCapabilities networkCapabilities) {
        super.onCapabilitiesChanged(network, networkCapabilities);
    }

    @Override
    public void onLinkPropertiesChanged(@NonNull Network network, @NonNull LinkProperties linkProperties) {
        super.onLinkPropertiesChanged(network, linkProperties);
    }

    @Override
    public void onLosing(@NonNull Network network, int maxMsToLive) {
        super.onLosing(network, maxMsToLive);
        Logger3.INSTANCE.i("NetworkMonitor", "onLosing() called with: network = [" + network + "], maxMsToLive = [" + maxMsToLive + "]");
        // A network that is about to be lost is treated as already unavailable.
        this.state = NetworkState.UNAVAILABLE;
    }

    @Override
    public void onLost(@NonNull Network network) {
        super.onLost(network);
        Logger3.INSTANCE.d("NetworkMonitor", "onLost() called with: network = [" + network + "]");
        this.state = NetworkState.UNAVAILABLE;
    }

    @Override
    public void onUnavailable() {
        super.onUnavailable();
        Logger3.INSTANCE.i("NetworkMonitor", "onUnavailable() called");
        this.state = NetworkState.UNAVAILABLE;
    }


    public interface NetworkAvailableListener {
        void onNetworkAvailable(@NonNull Network network);
    }
}
