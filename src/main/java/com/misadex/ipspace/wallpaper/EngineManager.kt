/*
 * Connects a live wallpaper engine to a V8 script runtime and a SceneManager, and passes surface,
 * visibility, touch, timer and system events on to the script. start picks a script source, loads
 * it into the runtime and calls the script's "start". On a first start it then registers the event
 * receivers. restart shuts down the runtime and the IO scope and builds new ones, then calls start
 * again with isRestart set, which skips registering receivers a second time. The restarting flag,
 * runtime.isShuttingDown and sceneInited gate most calls into the script. onEngineDestroy
 * unregisters, cancels and releases everything.
 */
package com.misadex.ipspace.wallpaper

import app.account.AccountApi
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.SparseArray
import android.view.MotionEvent
import android.view.SurfaceHolder
import com.misadex.ipspace.wallpaper.bridge.V8ScriptBridge
import com.misadex.ipspace.wallpaper.engine.element.XElement
import com.misadex.ipspace.wallpaper.event.DisplayEventHandler
import com.misadex.ipspace.wallpaper.event.HardwareEventsReceiver
import com.misadex.ipspace.wallpaper.event.SystemDownloadReceiver
import com.misadex.ipspace.wallpaper.event.TouchEventHandler
import com.misadex.ipspace.wallpaper.jsapi.ScriptsManager
import com.misadex.ipspace.wallpaper.jsapi.V8RuntimeProxy
import com.wx.desktop.api.wallpaper.IWallpaperApi
import com.wx.desktop.common.receiver.LanguageChangeReceiver
import com.wx.desktop.common.receiver.SimpleActionReceiver
import com.wx.desktop.common.util.ConfigSpUtils
import com.wx.desktop.common.util.SpUtils
import coroutine.SceneJobContext
import io.reactivex.disposables.Disposable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import logging.Logger3
import desktop.state.DesktopState
import util.cancelScope
import java.util.concurrent.CancellationException
import kotlin.coroutines.CoroutineContext

/**
 * Acts as a CoroutineScope by delegating to scope, so every launch here runs under
 * SceneJobContext, and cancelling this manager cancels that scope.
 */
class EngineManager(val context: Context, private val liveEngine: LiveWallpaperSvc.LiveEngine) :
    CoroutineScope {

    private var downloadReceiver: SystemDownloadReceiver? = null

    /**
     * The getter reads scope at call time, so nothing may launch on this manager before scope is
     * initialised.
     */
    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext

    private val scope = CoroutineScope(SceneJobContext())

    private var disposables = mutableListOf<Disposable>()

    /**
     * Declared var because restart cancels it and installs a fresh scope, since a cancelled scope
     * cannot start new jobs.
     */
    var ioScope: CoroutineScope = CoroutineScope(Dispatchers.IO)

    /**
     * The size given here is only a starting value; onSurfaceChange overwrites it through setSize.
     */
    val sceneManager = SceneManager(this, context, 1316, 2412, null)

    private val touchHandler = TouchEventHandler(this)

    /**
     * Posts stopWallpaper to the main looper 100 ms later, so the caller returns before the
     * wallpaper stops.
     */
    fun scheduleStop() {
        // 延遲停止返回
        val handler = Handler(Looper.getMainLooper()) // 获取主线程的Handler
        handler.postDelayed(
            {
                stopWallpaper()
            },
            100
        )
    }

    /*
     * 由脚本通过 jsSetSceneInited 设置，加载脚本前重置为 false
     */
    var sceneInited = false

    /*
     * 执行到 destroyScene() 以后为 true，脚本通过 jsSetSceneEmpty 修改
     */
    var sceneEmpty = true
        private set

    private val visibilityHandler = DisplayEventHandler(this)

    /**
     * Keyed by each element's hashCode, so two elements with equal hash codes overwrite each
     * other.
     */
    private val elements: SparseArray<XElement<*>> = SparseArray<XElement<*>>()

    /**
     * The engine's hash code is added so log lines from several engines can be told apart.
     */
    private val logTag = "EngineManager${liveEngine.hashCode()}"

    private fun stopWallpaper() {
        IWallpaperApi.get().stop("forcestop")
    }

    /**
     * Replaced in restart; the factory binds a V8ScriptBridge to this manager and registers the
     * Java methods the script can call.
     */
    var runtime = V8RuntimeProxy.create {
        V8ScriptBridge(this, it)
            .registerJavaMethods()
    }

    init {
        // Each game timer tick is passed to the script's invokeTimerCallback with an empty
        // argument array.
        sceneManager.gameTimer.setNativeEventBridge { cbId ->
            invokeTimerCallback(cbId, arrayOf())
        }
        Logger3.log.i(logTag, "init: this:" + hashCode() + ", engine=" + liveEngine.hashCode())
        sceneEmpty = true
    }

    private var actionReceiver: SimpleActionReceiver? = null

    private var languageReceiver: LanguageChangeReceiver? = null

    /**
     * Set at the start of restart and cleared in start's load block or its failure path; while it
     * is true, events, video keys, visibility changes and destroyScene are dropped, and
     * onSurfaceChange will not start a second restart.
     */
    private var restarting = false

    /**
     * Each teardown stage has its own try block, so a failing unregister still lets the scopes be
     * cancelled, the disposables cleared and the runtime shut down.
     */
    fun onEngineDestroy() {
        Logger3.log.i(logTag, "onEngineDestroy this:" + this.hashCode())
        try {
            elements.clear()
            actionReceiver?.unregister(context)
            visibilityHandler.unregister()
            downloadReceiver?.unregister()
        } catch (e: Throwable) {
            Logger3.log.e(logTag, "onEngineDestroy: ", e)
        }

        try {
            val cause = CancellationException("EngineManager destroy")
            this@EngineManager.cancel(cause)
            ioScope.cancelScope((cause))
        } catch (e: Throwable) {
            Logger3.log.e(logTag, "onEngineDestroy: ioScope cancel", e)
        }

        disposeAll()

        sceneManager.destroy()

        runtime.shutdown()

        // These flags and receivers are set only on a non-preview start, so only a non-preview
        // engine undoes them here.
        if (!preview) {
            SpUtils.setWallpaperIsExits(false)
            AccountApi.get().release()

            try {
                languageReceiver?.let { context.unregisterReceiver(it) }
            } catch (e: Throwable) {
                Logger3.log.e(logTag, "onEngineDestroy: ", e)
            }
        }

        Logger3.log.i(logTag, "onEngineDestroy end")
    }

    /**
     * 调用壁纸事件
     *
     * @param eventId 事件名称
     * @param json    事件参数
     */
    fun onEvent(eventId: String, json: String) {
        if (runtime.isShuttingDown) return
        if (restarting) {
            Logger3.log.w(logTag, "onEvent: restarting ignored event $eventId")
            return
        }
        Logger3.log.d(logTag, "onEvent: $eventId, $json")
        // Events that arrive before the script reports it is initialised are dropped, not queued.
        if (sceneInited) {
            runtime.asyncCallFnSuppressErrOrEnqueue("onEvent", eventId, json)
        } else {
            Logger3.log.w(logTag, "onEvent: not inited. ignored event $eventId, $json")
        }
    }

    fun onPause() = launch {
        sceneManager.pause()
    }

    fun onResume() = launch {
        sceneManager.resume()
    }

    private var preview: Boolean = false

    /**
     * The log flag also controls whether a failed call is logged.
     */
    private fun invokeTimerCallback(cbId: Int, arg: Array<out Any>, log: Boolean = true) {
        if (log) {
            Logger3.log.i(logTag, "invokeTimerCallback: cbId=$cbId, args=" + arg.contentToString())
        }
        runtime.asyncCallFnSuppressErrOrEnqueue(
            "invokeTimerCallback",
            cbId, arg, logWhenErr = log
        )
    }

    /**
     * JS调用的回调
     *
     * @param cbId 回调的id
     * @param args 回调的参数
     */
    fun invokeCallback(cbId: String, vararg args: Any) {
        Logger3.log.i(logTag, "invokeCallback: cbId=$cbId, args=" + args.contentToString())
        runtime.asyncCallFnSuppressErrOrEnqueue("invokeCallback", cbId, args)
    }

    /**
     * 同 invokeCallback，但不打印日志
     */
    fun invokeCallbackSilently(cbId: String, vararg args: Any) {
        runtime.asyncCallFnSuppressErrOrEnqueue("invokeCallback", cbId, args, logWhenErr = false)
    }

    fun onTouchEvent(event: MotionEvent) {
        // Preview engines never pass touch events to the scene.
        if (preview) return
        touchHandler.onTouch(event)
    }

    fun onVideoKeyUpdated(id: Int, keyAndIv: String) {
        if (restarting) {
            Logger3.log.w(logTag, "onVideoKeyUpdated: restarting..ignored.")
            return
        }
        runtime.asyncCallFnSuppressErrOrEnqueue("onVideoKeyUpdated", id, keyAndIv)
    }

    fun onVisibleChanged(visible: Boolean, reportedVisible: Boolean) {
        Logger3.log.d(logTag, "onVisibleChanged: $visible")
        if (runtime.isShuttingDown) return
        if (restarting) {
            Logger3.log.w(logTag, "onVisibleChanged: restarting..ignored.")
            return
        }
        // The visibility handler gets every change; the script gets it only when visible and
        // reportedVisible agree.
        visibilityHandler.onVisibleChanged(visible, reportedVisible)
        if (visible == reportedVisible) {
            // Before the app starts, only a "visible" state is sent. For example, true/true is
            // sent at once, while false/false is dropped until runtime.appStarted.
            if (runtime.appStarted || reportedVisible) {
                runtime.asyncCallFnSuppressErrOrEnqueue("onVisibleChange", visible)
            } else {
                Logger3.log.w(
                    logTag,
                    "onVisibleChanged: ignored because app is not started or not visible"
                )
            }
        } else {
            Logger3.log.w(
                logTag,
                "onVisibleChanged: ignored callback visible != Engine#mReportedVisible"
            )
        }
    }

    fun onSurfaceChange(holder: SurfaceHolder?, format: Int, width: Int, height: Int) =
        launch {
            Logger3.log.i(logTag, "onSurfaceChange surface size=${width}x$height")
            holder ?: run {
                Logger3.log.w(logTag, "onSurfaceChange: surface not valid.")
                return@launch
            }
            holder.surface?.takeIf { it.isValid }
                ?: run {
                    Logger3.log.w(logTag, "onSurfaceChange: surface not valid.")
                    return@launch
                }
            // 统一按竖屏的宽高处理
            val (finalW, finalH) = if (width > height) {
                height to width
            } else {
                width to height
            }

            // Counts as a change only when both dimensions differ and a size was already set. For
            // example, 1080x2400 to 1440x3200 counts; 1080x2400 to 1080x2340 does not, because the
            // width is the same.
            val changed = finalW != sceneManager.screenWidth
                    && finalH != sceneManager.screenHeight
                    && sceneManager.screenWidth != 0
                    && sceneManager.screenHeight != 0

            // changed has already been computed from the old size, so storing the new size here
            // does not affect it.
            sceneManager.setSize(finalW, finalH)

            try {
                sceneManager.resourceManager.surfaceChanged(holder, format, finalW, finalH)
                if (changed) {
                    if (!restarting) {
                        Logger3.log.i(logTag, "onSurfaceChange: restart wallpaper engine for new screen size.")
                        restart()
                    }
                }
            } catch (t: Throwable) {
                Logger3.log.e(logTag, "onSurfaceChange: renderScene ", t)
            }
        }

    /**
     * Order matters: the old runtime is shut down and scopes cancelled before a new runtime is
     * created, and start(false, true) then reloads the scripts into it.
     */
    fun restart() = launch {
        if (preview) return@launch
        restarting = true
        Logger3.log.i(logTag, "restart")
        elements.clear()
        sceneManager.reset()
        runtime.shutdown()
        try {
            val cause =
                CancellationException("EngineManager restart")
            // 取消当前这个 restart 协程
            this.cancel(cause)
            ioScope.cancelScope((cause))
        } catch (e: Throwable) {
            Logger3.log.w(logTag, "restart: ", e)
        }

        disposeAll()
        // Replaces the IO scope cancelled above, so runBackground and clearCompletedDisposable
        // keep working after a restart.
        ioScope = CoroutineScope(Dispatchers.IO)

        Logger3.log.i(logTag, "restart create engine")
        runtime = V8RuntimeProxy.create {
            V8ScriptBridge(this@EngineManager, it)
                .registerJavaMethods()
        }
        start(false, true)
    }

    fun onSurfaceCreated(holder: SurfaceHolder?) = launch {
        Logger3.log.i(logTag, "onSurfaceCreated")
        holder ?: run {
            Logger3.log.e(logTag, "onSurfaceCreated: surface not valid.")
            return@launch
        }
        holder.surface?.takeIf { it.isValid }
            ?: run {
                Logger3.log.e(logTag, "onSurfaceCreated: surface not valid.")
                return@launch
            }
        try {
            sceneManager.resourceManager.setSurface(holder)
            sceneManager.resourceManager.surfaceCreated(holder)
        } catch (t: Throwable) {
            Logger3.log.e(logTag, "onSurfaceCreated: renderScene ", t)
        }
    }

    /**
     * The r label lets the early return leave the launch block from inside run.
     */
    fun onSurfaceDestroyed(holder: SurfaceHolder) = launch r@{
        Logger3.log.i(logTag, "onSurfaceDestroyed")
        holder.surface?.takeIf { it.isValid }
            ?: run {
                Logger3.log.w(logTag, "onSurfaceDestroyed: surface not valid.")
                return@r
            }
        try {
            sceneManager.resourceManager.surfaceDestroyed(holder)
        } catch (e: Throwable) {
            Logger3.log.e(logTag, "surfaceDestroy:renderScene", e)
        }
    }

    @Throws(InterruptedException::class)
    fun <T> runMainBlocking(action: (scope: CoroutineScope) -> T): T {
        // Blocks the calling thread until action finishes in the manager scope's context.
        return runBlocking(scope.coroutineContext, action)
    }

    fun runInMain(code: (scope: CoroutineScope) -> Unit): Job {
        return launch(block = code)
    }


    fun runBackground(code: () -> Unit): Job {
        // The catch keeps a failing task from failing its parent job; because this scope is not a
        // supervisor, an uncaught failure would cancel it.
        return ioScope.launch {
            try {
                code()
            } catch (t: Throwable) {
                Logger3.log.e(logTag, "runBackground: ", t)
            }
        }
    }

    fun start(isPreview: Boolean, isRestart: Boolean) = launch {
        val scriptVersion = IWallpaperApi.get().getScriptVersion()
        Logger3.log.i(
            logTag,
            "start:preview=" + isPreview + ", wpJsVersion=" + scriptVersion
        )
        preview = isPreview

        // In preview the scene is ready at once; otherwise ready starts false here.
        sceneManager.ready = isPreview
        ConfigSpUtils.init(context)
        if (!isPreview) {
            SpUtils.setWallpaperStartRoleId(SpUtils.getRoleId())
        }

        val scripts = try {
            if (DesktopState.busy) {
                Logger3.log.d(logTag, "start: load from sdcard scope dir")
                ScriptsManager.loadExternalScript(context, "tmp/wp.all.js")
            } else {
                if (ScriptsManager.internalScript(context).exists()) {
                    Logger3.log.d(logTag, "start: load from internal dir")
                    ScriptsManager.loadInternalScript(context)
                } else {
                    Logger3.log.d(logTag, "start: load from assets dir")
                    SpUtils.setWallpaperScriptVersion(0L)
                    ScriptsManager.loadAssetsScriptFile(context, "v8js/wp.all.js")
                }
            }
        } catch (t: Throwable) {
            Logger3.log.w(logTag, "start: ", t)
            // A SecurityException while loading is also reported as a modified script.
            if (t is SecurityException) {
                Logger3.issueReporter.report("wallpaper script file modified.")
            }
            // A first start, or a busy desktop, falls back to the assets script. A failed restart
            // instead clears restarting and stops the wallpaper.
            if (!isRestart || DesktopState.busy) {
                try {
                    Logger3.log.i(logTag, "start: load assets script src file. ")
                    ScriptsManager.loadAssetsScriptFile(context, "v8js/wp.all.js")
                } catch (tt: Throwable) {
                    Logger3.log.e(logTag, "start: try assets return.")
                    return@launch
                }
            } else {
                restarting = false
                IWallpaperApi.get().stop("update js restart failed. " + t.message)
                return@launch
            }
        }

        // The block passed here loads the source, resets sceneInited to false and calls the
        // script's start. The script later sets sceneInited through jsSetSceneInited, and onEvent
        // drops events until then.
        runtime.setOrStartLoadSource {
            Logger3.log.i(
                logTag,
                "start: asyncLoadSource preview=$isPreview, thread=" + Thread.currentThread()
                    .hashCode()
            )
            runtime.loadSource(scripts)
            sceneInited = false
            runtime.asyncCallFnSuppress("start", isPreview)
            // On restart the receivers from the first start are still registered, so this branch
            // only clears restarting and resends the engine's current visibility.
            if (isRestart) {
                restarting = false
                onVisibleChanged(visible = liveEngine.isVisible(), reportedVisible = liveEngine.isVisible())
                return@setOrStartLoadSource
            }
            actionReceiver =
                HardwareEventsReceiver.register(context) { eventId, json ->
                    onEvent(eventId, json)
                }
            // 注册视图的可见性监听
            visibilityHandler.register()
            downloadReceiver = SystemDownloadReceiver.register { eventId, json ->
                onEvent(eventId, json)
            }

            // Marks the wallpaper as existing and notifies other processes only for a non-preview
            // start.
            if (!preview) {
                languageReceiver = LanguageChangeReceiver.register(context)
                AccountApi.get().refreshSession()
                // 置位 wallpaperIsExits
                SpUtils.setWallpaperIsExits(true)
                IWallpaperApi.get().notifyOtherProcessSetWallpaperSuccess()
            }
        }

    }

    fun jsSetSceneInited(inited: Boolean) {
        Logger3.log.i(logTag, "jsSetSceneInited: $inited")
        sceneInited = inited
    }

    fun jsSetSceneEmpty(empty: Boolean) {
        Logger3.log.i(logTag, "jsSetSceneEmpty: $empty")
        sceneEmpty = empty
    }

    @Synchronized
    fun addDisposable(disposable: Disposable) {
        disposables.add(disposable)
    }

    @Synchronized
    fun disposeAll() {
        for (d in disposables) {
            d.dispose()
        }
        disposables.clear()
    }

    /**
     * Keeps only the disposables that are not yet disposed and swaps in the new list under the
     * same lock.
     */
    @Synchronized
    private fun removeDisposed() {
        if (disposables.isEmpty()) {
            return
        }
        val newList: MutableList<Disposable> = mutableListOf()
        for (d in disposables) {
            if (!d.isDisposed) {
                newList.add(d)
            }
        }
        disposables = newList
    }

    /**
     * Waits 200 ms on the IO scope before pruning, then logs any error instead of throwing it.
     */
    fun clearCompletedDisposable() {
        ioScope.launch {
            try {
                delay(200)
                removeDisposed()
            } catch (t: Throwable) {
                Logger3.log.e(logTag, "clearCompletedDisposable: $t")
            }
        }
    }

    fun destroyScene() {
        if (restarting) {
            Logger3.log.w(logTag, "destroyScene: restarting..ignored.")
            return
        }
        // sceneEmpty is set right away, before the script handles destroyScene.
        sceneEmpty = true
        runtime.asyncCallFnSuppressErrOrEnqueue("destroyScene")
    }

    fun removeElement(element: XElement<*>) {
        // Uses the same hashCode key that addElement returned.
        elements.delete(element.hashCode())
    }

    /**
     * The returned key is the id used later with getElement and getElementNames.
     */
    fun addElement(element: XElement<*>): Int {
        val key = element.hashCode()
        Logger3.log.d(logTag, "addElement: id=" + key + ", element=" + element)
        elements.put(key, element)
        return key
    }

    fun getElement(id: Int): XElement<*>? {
        return elements.get(id)
    }

    /**
     * Ids with no registered element are skipped, so the result can be shorter than the input
     * list.
     */
    fun getElementNames(elementHashCodes: List<Int>): List<String> {
        val elementNames = mutableListOf<String>()
        for (id in elementHashCodes) {
            elements.get(id)?.let { elementNames.add(it.getResourceName()) }
        }
        return elementNames
    }

}
