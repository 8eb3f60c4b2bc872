/*
 * Runs a live wallpaper in its own process. On creation the service sets up process-wide logging,
 * a WebView data directory suffix, IPC messaging and a memory monitor, then caches the role id.
 * Each LiveEngine builds an EngineManager only when that role id is positive, and forwards
 * surface, touch, visibility and EventBus callbacks to it. Non-preview engines subscribe to
 * EventBus and report visibility to IWallpaperApi. The shared MainScope runs IPC init and delayed
 * stops, and is cancelled when the service is destroyed.
 */
package com.misadex.ipspace.wallpaper

import android.app.WallpaperColors
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.service.wallpaper.WallpaperService
import android.view.MotionEvent
import android.view.SurfaceHolder
import com.misadex.download.IDownloadApi
import com.misadex.ipspace.memorymonitor.MemoryMonitor
import com.misadex.ipspace.wallpaper.event.WallpaperIpcMsgManager
import com.wx.desktop.api.wallpaper.IWallpaperApi
import com.wx.desktop.common.util.SpUtils
import com.wx.desktop.core.bean.EventActionBean
import com.wx.desktop.core.util.ContextUtil
import com.wx.desktop.wallpaper.R
import com.wx.support.utils.WebViewUtil
import app.util.ToastUtil
import app.util.ProcessUtil
import startup.ProcessInitializer
import logging.DefaultLogger
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import logging.Logger
import app.datastore.PreferenceUtil

class LiveWallpaperSvc : WallpaperService() {

    /**
     * Assigned in initWallpaperProcess and released in onDestroy, so it lives as long as the
     * service.
     */
    private var ipcMsgManager: WallpaperIpcMsgManager? = null
    /**
     * Coroutines run on the main thread. Cancelling it in onDestroy also drops any pending delayed
     * stop launched by an engine.
     */
    val coroutineScope = MainScope()
    /**
     * Only written in onCreate, so every engine sees the value cached when the service started,
     * not a role chosen later.
     */
    private var roleId = 0

    private fun initWallpaperProcess() {
        val processName = ProcessUtil.getProcessName(applicationContext)
        ProcessInitializer.init(applicationContext, processName, false)
        Logger.issueReporter = DefaultLogger()
        // Android requires the WebView suffix before any WebView is created in this process, so it
        // must stay ahead of anything that may load one.
        WebViewUtil.setDataDirectorySuffix("wallpaper")
        val appContext = ContextUtil.getApp()
        ipcMsgManager = WallpaperIpcMsgManager(appContext, this)
        // Launching on MainScope posts the init, so it runs after onCreate returns rather than
        // inline.
        coroutineScope.launch {
            ipcMsgManager?.init()
        }
        // When the heap runs low, the monitor logs the heap size, files an issue report tagged
        // with device brand and model, and asks the wallpaper API to restart the JS engine.
        val manager = MemoryMonitor()
        // Restart the JS engine when the process runs low on memory
        manager.setCallback { heapSize ->
            Logger.Instance.i(
                TAG,
                "initWallpaperProcess: on process memory low: $heapSize"
            )
            Logger.issueReporter.onIssueReport("${Build.BRAND}:${Build.MODEL} wallpaper memory low heap:$heapSize")
            IWallpaperApi.get().restartJsEngine()
        }
        manager.start()
    }


    override fun onCreate() {
        super.onCreate()
        Logger.Instance.i(TAG, "onCreate: ")
        initWallpaperProcess()
        // Read after the process initialisation above; engines treat a value of zero or below as
        // having no role.
        roleId = SpUtils.getRoleId()
    }

    override fun onCreateEngine(): Engine {
        Logger.Instance.i(TAG, "onCreateEngine() called")
        return LiveEngine()
    }

    override fun onDestroy() {
        Logger.Instance.i(TAG, "onDestroy: ")
        coroutineScope.cancel()
        ipcMsgManager?.release()
        IDownloadApi.getInstance().onDestroy()
        Logger.Instance.flush()
        super.onDestroy()
    }

    inner class LiveEngine : WallpaperService.Engine() {

        private var engineManager: EngineManager? = null
        private var mTAG = "WallpaperSvc.Engine"

        override fun onComputeColors(): WallpaperColors? {
            // WallpaperColors(Color, Color, Color) exists from API 27, so older systems get null.
            // Newer ones report light gray for the primary, secondary and tertiary colours.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                val primaryColor = Color.valueOf(Color.LTGRAY)
                return WallpaperColors(primaryColor, primaryColor, primaryColor)
            }
            return null
        }

        override fun onCreate(holder: SurfaceHolder) {
            super.onCreate(holder)
            // The hash code makes each engine's tag unique, since a preview engine and the
            // installed one can exist at once.
            mTAG += this.hashCode()
            Logger.Instance.i(mTAG, "onCreate: isPreview=${isPreview()}")
            // Without a role, no EngineManager is created, so every later ?. forward does nothing.
            // The stop waits 2000 ms so the toast can be seen first.
            if (roleId <= 0) {
                Logger.issueReporter.onIssueReport("${mTAG} onCreate: NoRoleId isPreview=${isPreview()}, stopSelf")
                ToastUtil.showLong(
                    this@LiveWallpaperSvc.applicationContext,
                    this@LiveWallpaperSvc.applicationContext.getString(R.string.wallpaper_start_no_role_id),
                )
                coroutineScope.launch {
                    delay(2000)
                    IWallpaperApi.get().stop("no role id")
                }
                return
            } else {
                // start receives the preview flag and false.
                engineManager =
                    EngineManager(applicationContext, this).also { it.start(isPreview(), false) }
                // 预览模式不监听
                if (!isPreview()) {
                    // Only the installed wallpaper listens for events and touches;
                    // onSurfaceDestroyed unregisters under the same isPreview() check.
                    EventBus.getDefault().register(this)
                    setTouchEventsEnabled(true)
                    // Records that a non-preview wallpaper has been started at least once.
                    PreferenceUtil.putBoolean("wallpaper_set_before", true)
                }
            }
        }

        override fun onDesiredSizeChanged(desiredWidth: Int, desiredHeight: Int) {
            super.onDesiredSizeChanged(desiredWidth, desiredHeight)
            Logger.Instance.i(
                mTAG,
                "onDesiredSizeChanged desiredWidth = $desiredWidth, desiredHeight = $desiredHeight"
            )
        }

        override fun onDestroy() {
            Logger.Instance.i(mTAG, "onDestroy  ")
            Logger.Instance.flush()
            super.onDestroy()
        }

        @Subscribe
        fun onEvent(event: EventActionBean) {
            // Logout stops the wallpaper. A role change and the listed flags are passed to the
            // EngineManager, with null JSON sent as an empty string. Unlisted flags are ignored.
            when (event.eventFlag) {
                "EVENT_ON_LOGOUT" -> {
                    Logger.Instance.i(mTAG, "onEvent: Logout stop wallpaper")
                    IWallpaperApi.get().stop("user_logout")
                }

                "wallpaperChangeRole" -> {
                    Logger.Instance.d(mTAG, "onEvent: WALLPAPER_CHANGE_ROLE")
                    engineManager?.onEvent(event.eventFlag, event.jsonData ?: "")
                }

                "SYSTEM_EVENT", "APP_REQUEST_WALLPAPER_SCENE", "WALLPAPER_RESTART_JS",
                "newRoleImage", Intent.ACTION_LOCALE_CHANGED, "WALLPAPER_BIG_ACTION",
                "set_data_properties_from_server", "updateresstart", "updateresfinish" -> {
                    // WALLPAPER_RESTART_JS restarts the manager and returns, so it is never
                    // forwarded through onEvent. The other flags are only logged before
                    // forwarding.
                    if (event.eventFlag != "WALLPAPER_RESTART_JS") {
                        Logger.Instance.d(
                            mTAG,
                            "onEvent: flag:${event.eventFlag},json = ${event.jsonData}",
                        )
                    } else {
                        engineManager?.restart()
                        return
                    }
                    engineManager?.onEvent(event.eventFlag, event.jsonData ?: "")
                }

                else -> {}
            }
        }

        override fun onSurfaceChanged(
            holder: SurfaceHolder,
            format: Int,
            width: Int,
            height: Int,
        ) {
            super.onSurfaceChanged(holder, format, width, height)
            Logger.Instance.i(
                mTAG,
                "onSurfaceChanged holder = $holder, format = $format, width = $width, height = $height"
            )
            engineManager?.onSurfaceChange(holder, format, width, height)
        }

        override fun onSurfaceCreated(holder: SurfaceHolder) {
            super.onSurfaceCreated(holder)
            Logger.Instance.i(mTAG, "onSurfaceCreated: holder=$holder")
            engineManager?.onSurfaceCreated(holder)
        }

        override fun onSurfaceDestroyed(holder: SurfaceHolder) {
            super.onSurfaceDestroyed(holder)
            Logger.Instance.i(mTAG, "onSurfaceDestroyed holder=$holder, isPreview=${isPreview()}")
            if (!isPreview()) {
                EventBus.getDefault().unregister(this)
            }
            // The try lets engineManager be cleared below even if destroy throws. Engine destroy
            // is called before surface destroy.
            try {
                engineManager?.onEngineDestroy()
                engineManager?.onSurfaceDestroyed(holder)
            } catch (t: Throwable) {
                Logger.Instance.e(mTAG, "onSurfaceDestroyed: ", t)
            }
            // Clearing the manager makes any later callbacks on this engine no-ops.
            engineManager = null

        }

        override fun onTouchEvent(event: MotionEvent) {
            super.onTouchEvent(event)
            engineManager?.onTouchEvent(event)
        }

        override fun onVisibilityChanged(visible: Boolean) {
            Logger.Instance.i(mTAG, "onVisibilityChanged visible = $visible, isVisible=${isVisible()}")
            // Logs are flushed whenever the engine is hidden, since the process may be reclaimed.
            if (!isVisible()) {
                Logger.Instance.flush()
            }
            // Gets both the callback argument and the engine's own isVisible() result.
            engineManager?.onVisibleChanged(visible, isVisible())
            // A preview engine must not change the installed wallpaper's visibility state.
            if (isPreview()) return
            IWallpaperApi.get().setWallpaperVisible(visible)
        }

    }

    companion object {
        private const val TAG = "WallpaperSvc"
    }
}
