/*
 * Keeps the state of one rendered wallpaper scene. Elements and animators are recorded in this
 * class's own collections and also registered with the shared RenderScene resource manager. A
 * scale factor is derived from the screen size against the design size, and a 16 ms repeating
 * frame timer runs due GameTimer timers on each tick. Pause and resume reach every element, the
 * frame timer and the resource manager; reset clears elements and timers but leaves the manager
 * usable, and destroy also drops the error callback. Video player failures restart the script
 * engine on an IO coroutine under a lock, with a cap on restarts per time window.
 */
package com.misadex.ipspace.wallpaper

import android.content.Context
import android.graphics.Paint
import android.graphics.Typeface
import android.os.Build
import androidx.annotation.AnyThread
import com.misadex.ipspace.wallpaper.engine.element.XElement
import com.oplus.renderdesign.animator.BaseAnimator
import com.oplus.renderdesign.element.BaseElement
import com.wx.desktop.api.wallpaper.IWallpaperApi
import com.wx.desktop.common.timer.GameTimer
import com.wx.desktop.common.timer.TimerManager
import com.wx.desktop.renderdesignconfig.scene.DataChecker
import com.wx.desktop.renderdesignconfig.scene.Scene
import androidx.core.util.Consumer
import event.EventBus
import logging.Logger3
import render.RenderScene
import app.scene.animator.AnimatorRegistry
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.locks.Lock
import java.util.concurrent.locks.ReentrantLock

/**
 * designWidth and designHeight are the reference dimensions that setSize divides by to get the
 * scale.
 */
class SceneManager(
    val scope: CoroutineScope,
    val context: Context,
    val designWidth: Int,
    val designHeight: Int,
    errorCallback: Consumer<Exception>?
) {
    /**
     * destroy sets this to null, so reportError does nothing after destroy.
     */
    var errorCallback: Consumer<Exception>? = errorCallback
        private set

    /** 资源管理类  */
    val resourceManager: RenderScene = RenderScene.getInstance(context)

    /** 当前支持的可渲染元素list  */
    private val elements: ConcurrentHashMap<Int, XElement<*>> = ConcurrentHashMap()
    /**
     * Holds the resource names of registered elements, added and removed together with the entries
     * in elements.
     */
    private val elementIds: HashSet<String> = HashSet()

    private val animators: MutableList<BaseAnimator> = ArrayList()

    /** 屏幕比例  */
    var scale = 1f
        private set

    val gameTimer = GameTimer()

    var sceneState = EventBus()
        private set

    /** 密钥 key  */
    var key = ""

    /** 密钥 iv  */
    var iv = ""

    /** 默认的字体  */
    var typeface: Typeface? = Typeface.DEFAULT
        private set

    private val animatorRegistry: AnimatorRegistry = AnimatorRegistry(this)

    /**
     * Drives tick every 16 ms; cancelAll removes that timer, so reset has to register it again.
     */
    private val frameTimer = TimerManager()

    /**
     * Start time of the current 45-second restart window, or -1 before the first failure.
     */
    private var lastRestartTime = -1L
    private val lock: Lock = ReentrantLock()
    private var destroyed = false
    private var restartCount = 0

    var enabled = false
    var ready = false
    var designConfig: DataChecker? = null

    private var idCounter = 0

    var screenWidth = 0
        private set
    var screenHeight = 0
        private set

    var available = false
        private set

    var scene: Scene? = null

    private var paused = false

    init {
        frameTimer.addTimer(16, true) {
            tick()
        }
    }

    private fun tick() {
        gameTimer.runDueTimers()
    }

    /**
     * 视频播放崩溃或异常的处理
     */
    @AnyThread
    fun onPlayerFatalError(videoError: Throwable) {
        Logger3.logger.e("SceneManager", "onPlayerFatalError ", videoError)
        // The count is zero only on the first failure of a window, so at most one report is sent
        // per window.
        if (restartCount == 0) {
            Logger3.issueReporter.report("VideoErr: brand:" + Build.BRAND + "," + Build.MODEL, videoError)
        }
        // The work runs off the caller's thread; tryLock drops a failure that arrives while
        // another restart is in progress rather than queuing it.
        CoroutineScope(Dispatchers.IO).launch {
            if(!lock.tryLock()) return@launch
            try {
                if (!IWallpaperApi.get().isRunning()) {
                    return@launch
                }
                if (restartCount == 0) {
                    lastRestartTime = System.currentTimeMillis()
                }
                // Each restart increments restartCount, so four restarts fit in one window; a
                // fifth failure within 45 s finds restartCount 4 (more than 3) and stops the
                // wallpaper instead.
                if (System.currentTimeMillis() < lastRestartTime + 45000 && restartCount > 3) {
                    IWallpaperApi.get().stop("Video Error FAILED TO RESTART.")
                    return@launch
                }
                Logger3.logger.d("SceneManager", "onPlayerFatalError: restartJsEngine $restartCount ")
                // Once the window has expired, a new window starts and counting begins again from
                // zero.
                if (System.currentTimeMillis() > lastRestartTime + 45000) {
                    lastRestartTime = System.currentTimeMillis()
                    restartCount = 0
                }
                IWallpaperApi.get().restartJsEngine()
                ++restartCount
            } catch(e: Throwable) {
                Logger3.logger.e("SceneManager", "onPlayerFatalError restart", e)
            } finally {
                // Only reached after tryLock succeeded, so the lock is always held here.
                lock.unlock()
            }
        }
    }

    fun pause() {
        paused = true
        Logger3.logger.d("SceneManager", "pause")
        for (xElement in elements.values) {
            Logger3.logger.d("SceneManager", "pause xElement:$xElement")
            xElement.pause()
        }
        frameTimer.pauseAll()
        resourceManager.pause()
    }

    fun removeAnimator(animator: BaseAnimator) {
        animators.remove(animator)
        resourceManager.removeAnimator(animator)
    }

    fun <T : BaseElement> removeElement(element: XElement<T>) {
        Logger3.logger.d("SceneManager", "场景removeElement=" + element.resSrc)
        // An element without a baseElement is never passed to the resource manager, but its map
        // entries are still removed.
        if (element.baseElement != null) {
            resourceManager.removeElement(element.baseElement!!)
        }
        elements.remove(element.id)
        elementIds.remove(element.getResourceName())
    }

    fun reset() {
        Logger3.logger.d("SceneManager", "reset==")
        try {
            for (xElement in elements.values) {
                xElement.destroy()
            }
        } catch (e: Throwable) {
            Logger3.logger.e("SceneManager", "reset: ", e)
        }
        elements.clear()
        frameTimer.cancelAll()
        // Registers the frame tick again after cancelAll, then pauses it straight away if the
        // scene is paused, so a reset does not restart ticking.
        frameTimer.addTimer(16, true) {
            tick()
        }
        if (paused) frameTimer.pauseAll()
        gameTimer.clearTimers()
        sceneState.clear()
    }

    fun resume() {
        paused = false
        Logger3.logger.d("SceneManager", "resume")
        for (xElement in elements.values) {
            Logger3.logger.d("SceneManager", "resume xElement:$xElement")
            xElement.resume()
        }
        frameTimer.resumeAll()
        resourceManager.resume()
    }

    fun setSize(width: Int, height: Int) {
        screenWidth = width
        screenHeight = height

        // Upper bounds are exclusive. For example, 1080x2400 falls in this band and keeps scale 1.
        // 1440x3200 has a ratio of about 2.22, so it scales by height: 3200 / designHeight.
        // 1600x2560 has a ratio of 1.6, so it scales by width: 1600 / designWidth.
        if (height in 2340..<2413 && width in 1080..<1317) {
            // 此尺寸范围内不缩放
            scale = 1f
        } else if (height.toFloat() / width >= 1.777) { // 高屏, 按照高缩放
            Logger3.logger.d("SceneManager", "setSize: scale h")
            scale = height.toFloat() / designHeight
        } else {
            // 宽屏, 按照宽缩放
            scale = width.toFloat() / designWidth
        }
        Logger3.logger.i("SceneManager","setSize designSize=" + designWidth + "x" + designHeight + ", new Size= " + width + "," + height + ", scale=" + scale)
    }

    fun setKeyAndIv(key: String, iv: String) {
        this.key = key
        this.iv = iv
    }

    fun addAnimator(animator: BaseAnimator) {
        animators.add(animator)
        resourceManager.addAnimator(animator)
    }

    fun <T : BaseElement> addElement(element: XElement<T>) {
        Logger3.logger.d("SceneManager", "场景addElement=" + element.resSrc)
        // Requires a non-null baseElement, otherwise `!!` throws. An element with an existing id
        // replaces the earlier map entry.
        resourceManager.addElement(element.baseElement!!)
        elements[element.id] = element
        elementIds.add(element.getResourceName())
    }

    fun clearUnusedElements(resourceNameSet: HashSet<String>) {
        Logger3.logger.i("SceneManager", "clearUnusedElement() called with: list = $resourceNameSet")
        // Only ids containing a colon are checked, and only the segment after the first colon is
        // compared. For example, "img:bg" is removed from the resource manager when "bg" is not in
        // the set. Entries in this class's own elements map are left alone.
        val ids: Iterable<String> = resourceManager.elementIds
        for (id in ids) {
            val split = id.split(":")
            if (split.size > 1) {
                if (!resourceNameSet.contains(split[1])) {
                    Logger3.logger.d("SceneManager", "remove unused element:" + split[1])
                    resourceManager.removeElementById(split[1])
                }
            }
        }
    }

    /** Removes the elements with the given resource names. */
    fun removeElements(resourceNames: List<String>) {
        // filter builds a separate list first, so removeElement can remove entries from the map
        // while the loop runs.
        for (xElement in elements.values.filter { it.getResourceName() in resourceNames }) {
            removeElement(xElement)
        }
    }

    fun reportError(error: Exception) {
        errorCallback?.accept(error)
    }

    fun destroy() {
        Logger3.logger.d("SceneManager", "destroy==")
        destroyed = true
        try {
            for (xElement in elements.values) {
                xElement.destroy()
            }
        } catch (e: Throwable) {
            Logger3.logger.e("SceneManager", "destroy: ", e)
        }
        elements.clear()
        frameTimer.cancelAll()
        gameTimer.reset()
        sceneState.clear()
        // Setting the callback to null means errors reported after destroy are dropped.
        errorCallback = null
    }

    fun nextId(): Int {
        // Ids start at 1 and rise by one per call.
        return ++idCounter
    }

    fun measureText(txt: String, size: Float): Float {
        // A new Paint is built on each call with the current typeface. The result is the text
        // width at the given text size.
        val paint = Paint()
        paint.typeface = typeface
        paint.textSize = size
        return paint.measureText(txt)
    }
}
