/*
 * Runs the pendant's foreground service. On creation it initializes the process, builds a
 * PendantManager and an IpcMsgManager, posts a foreground notification and sends the current
 * display configuration to the manager. Later configuration changes are forwarded the same way.
 * Other code drives it through start intents, which onStartCommand turns into EventBus posts, a
 * pendant start from a JSON option, or a controller restart. onDestroy releases the managers and
 * then kills its own process, so each service instance lives and dies with its process.
 */
package com.misadex.ipspace.pd

import android.app.Service
import android.content.Intent
import android.content.res.Configuration
import android.os.Build
import android.os.IBinder
import android.util.Log
import app.util.ForegroundServiceUtil
import app.util.ProcessUtil
import com.misadex.download.IDownloadApi
import com.misadex.ipspace.pd.controller.PendantManager
import com.misadex.ipspace.pd.controller.msg.IpcMsgManager
import com.google.gson.Gson
import com.tencent.mmkv.MMKV
import com.wx.desktop.api.pendant.StartPendantOption
import com.wx.desktop.core.R as CoreR
import com.wx.desktop.core.bean.EventActionBean
import com.wx.desktop.core.util.ContextUtil
import com.wx.support.utils.WebViewUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import logging.Logger3
import org.greenrobot.eventbus.EventBus
import logging.DefaultLogger
import startup.ProcessInitializer

class FloatWindowsService : Service() {

    /**
     * Set once in onCreate from the starting configuration; it is only logged, next to later
     * orientations.
     */
    private var initOrientation: Int? = null

    val serviceScope = MainScope()
    val backgroundScope = CoroutineScope(Dispatchers.IO)

    /**
     * Both managers are assigned in onCreate; the callbacks that use them rely on Android calling
     * onCreate first.
     */
    lateinit var pendantManager: PendantManager
    lateinit var ipcMsgManager: IpcMsgManager

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        Logger3.logger.i(
            "FloatWinSvc",
            "onConfigurationChanged initOrientation：${initOrientation}, " +
                "orientation=${newConfig.orientation}" +
                ", densityDpi=${newConfig.densityDpi}" +
                ", size:${newConfig.screenWidthDp}x${newConfig.screenHeightDp}",
        )
        // Each change pushes orientation, density and size in dp to the manager, the same four
        // values onCreate sends at startup.
        pendantManager.updateDisplayProperty(
            newConfig.orientation,
            newConfig.densityDpi,
            newConfig.screenWidthDp,
            newConfig.screenHeightDp
        )
    }

    override fun onCreate() {
        super.onCreate()
        Logger3.logger.i("FloatWinSvc", "onCreate")
        val ctx = applicationContext
        // Process-wide setup and the issue reporter come first, so the managers built below start
        // with them in place.
        ProcessInitializer.init(ctx, ProcessUtil.getProcessName(ctx), false)
        Logger3.issueReporter = DefaultLogger()

        // The WebView data suffix is set before the PendantManager is created, so it comes before
        // anything that manager builds.
        WebViewUtil.setDataDirectorySuffix("pendant")
        pendantManager = PendantManager(ctx, this@FloatWindowsService)

        val ctxInitializer = ContextUtil.getInitializer()
        ipcMsgManager = IpcMsgManager(ctxInitializer, this@FloatWindowsService)

        // Posted here because PendantApi starts this service with startForegroundService on
        // Android O and later, which expects the service to enter the foreground soon after.
        ForegroundServiceUtil.startForegroundNotification(
            this,
            CoreR.string.app_name,
            R.string.application_on_going,
            R.mipmap.ic_launcher_round
        )
        // ipcMsgManager.init runs in a coroutine on the main scope, so it finishes after onCreate
        // returns instead of inside it.
        serviceScope.launch {
            ipcMsgManager.init()
        }
        pendantManager.updateDisplayProperty(
            resources.configuration.orientation,
            resources.configuration.densityDpi,
            resources.configuration.screenWidthDp,
            resources.configuration.screenHeightDp
        )
        initOrientation = resources.configuration.orientation
        Logger3.logger.i("FloatWinSvc", "onCreate: initOrientation=$initOrientation")
    }

    override fun onDestroy() {
        Logger3.logger.i("FloatWinSvc", "onDestroy")
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        ForegroundServiceUtil.stopForegroundCompat(this)
        pendantManager.onDestroy()
        ipcMsgManager.release()
        MMKV.onExit()
        IDownloadApi.getInstance().onDestroy()

        // 确保所有组件都已清理完毕后再终止进程
        Logger3.logger.i("FloatWinSvc", "onDestroy all components destroyed.")
        // Logs are flushed and the kill is delayed by 100 ms on the main looper, so
        // super.onDestroy and already queued main-thread work run before the process ends.
        Logger3.logger.flush()
        android.os.Handler(android.os.Looper.getMainLooper()).postDelayed({
            killProcess()
        }, 100)

        super.onDestroy()
    }

    private fun killProcess() {
        Log.i("FloatWinSvc", "Kill Process onDestroy")
        android.os.Process.killProcess(android.os.Process.myPid())
    }

    override fun onLowMemory() {
        super.onLowMemory()
        Logger3.logger.i("FloatWinSvc", "onLowMemory")
        pendantManager.resetSpineView()
    }

    /**
     * Extras are checked in a fixed order: an "event" extra wins over "cmd_start", and the restart
     * action is only looked at when neither extra is present.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        super.onStartCommand(intent, flags, startId)
        if (intent?.hasExtra("event") == true) {
            val event = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                intent.getParcelableExtra("event", EventActionBean::class.java)
            } else {
                intent.getParcelableExtra<EventActionBean>("event")
            }
            Logger3.logger.i("FloatWinSvc", "onStartCommand event=$event")
            event?.let {
                // The event is posted in this service's process, which is how
                // PendantApi.saveSetting reaches subscribers here from another process.
                EventBus.getDefault().post(it)
            }
        } else if (intent?.hasExtra("cmd_start") == true) {
            // The "cmd_start" value is the JSON form of a StartPendantOption written by
            // PendantApi.startPendant; it is decoded and handed to the manager inside the
            // initializer's coroutine scope.
            ContextUtil.getInitializer().getScope().launch {
                intent.getStringExtra("cmd_start")!!.also { json ->
                    Logger3.logger.i("FloatWinSvc", "onStartCommand cmd start: $json")
                    val option = Gson().fromJson(json, StartPendantOption::class.java)
                    pendantManager.startPendantWith(option)
                }
            }
        } else if (intent?.action == "param_cmd_restart_controller") {
            Logger3.logger.i(
                "FloatWinSvc",
                "onStartCommand: restart controller, is null? ${pendantManager.pendantController == null}"
            )
            // Sent by PendantApi after a new script file is installed; nothing happens if no
            // controller exists.
            pendantManager.pendantController?.restart()
        } else {
            Logger3.logger.e("FloatWinSvc", "onStartCommand: pardon???")
        }
        // START_NOT_STICKY keeps the system from recreating the service after its process is
        // killed, unless a new start intent arrives.
        return START_NOT_STICKY
    }
}
