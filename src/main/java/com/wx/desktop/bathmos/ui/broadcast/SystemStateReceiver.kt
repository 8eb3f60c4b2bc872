/*
 * Drives resource downloads from system broadcasts: screen-on or power-disconnected may pause all
 * downloads, loss of network stops the downloader service, and the silent-download-finish action
 * makes the receiver unregister itself. The Registrar companion keeps at most one registered
 * receiver in `instance`, so `register` must run before any action is delivered. After
 * `unregister` clears `instance`, `register` can attach a fresh receiver again.
 */
package com.wx.desktop.bathmos.ui.broadcast

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.wifi.WifiManager
import com.wx.desktop.core.util.ContextUtil
import app.util.registerReceiverCompat
import kotlinx.coroutines.launch
import logging.Logger3
import container.AppContainer

class SystemStateReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // Intents with no action are dropped before any branch runs.
        val action = intent.action ?: return
        when (action) {
            // 静默下载完成广播
            "com.misadex.action.silentDownloadFinish" -> {
                Logger3.i("SystemStateReceiver", "APP_ACTION_SILENT_DOWNLOAD_COMPLETED  接收到了下载完成广播")
                // Unregisters through the application context from ContextUtil, not the context
                // passed to onReceive, so none of the four actions arrive again until register is
                // called.
                Registrar.unregister(ContextUtil.getContext())
            }

            Intent.ACTION_SCREEN_ON, Intent.ACTION_POWER_DISCONNECTED -> {
                Logger3.i("SystemStateReceiver", "电池停止充电或亮屏$action")
                // The check and pause run in a coroutine on the app scope, so onReceive returns
                // before downloads are paused.
                ContextUtil.getApp().scope.launch {
                    // Downloads pause only while isDownloadAllowed(false) reports false.
                    if (!AppContainer.get().commonResManager().isDownloadAllowed(false)) {
                        AppContainer.get().commonResManager().pauseAllDownload()
                    }
                }
            }

            WifiManager.NETWORK_STATE_CHANGED_ACTION -> {
                Logger3.i("SystemStateReceiver", "NETWORK_STATE_CHANGED_ACTION")
                // Only a change that leaves no network available stops the service; a change to
                // another available network does nothing.
                if (!ContextUtil.getInitializer().getNetworkMonitor().isNetworkAvailable()) {
                    Logger3.i("SystemStateReceiver", "wifi断开链接了")
                    AppContainer.get().commonResManager().stopDownloaderService("wifi中断了")
                }
            }
            else -> {
                Logger3.d("SystemStateReceiver", "onReceive: unknown action $action")
            }
        }
    }

    companion object Registrar {
        /**
         * Non-null means a receiver is registered, which makes repeated register calls return
         * early.
         */
        private var instance: SystemStateReceiver? = null
        fun register(context: Context) {
            if (instance != null) {
                Logger3.w("SystemStateReceiver", "create: registered already.")
                return
            }
            instance = SystemStateReceiver()
            val intentFilter = IntentFilter().apply {
                addAction(Intent.ACTION_SCREEN_ON)
                addAction(Intent.ACTION_POWER_DISCONNECTED)
                addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                addAction("com.misadex.action.silentDownloadFinish")
            }
            Logger3.d("SystemStateReceiver", "Register: ${ContextUtil.getApp().processName},receiver=${instance?.hashCode() ?: 0}")
            context.registerReceiverCompat(instance!!, intentFilter, true)
        }

        fun unregister(context: Context) {
            // Failures are swallowed; if unregisterReceiver throws, `instance` is not cleared, so
            // later register calls still return early.
            runCatching {
                instance?.let {
                    Logger3.d("SystemStateReceiver", "unRegister: ${it.hashCode() ?: 0}")
                    context.unregisterReceiver(it)
                    instance = null
                }
            }
        }
    }
}
