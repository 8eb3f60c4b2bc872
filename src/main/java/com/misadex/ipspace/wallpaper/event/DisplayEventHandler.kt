/*
 * Turns wallpaper visibility changes and the display's power state into engine events and scene
 * teardown. onVisibleChanged sends SCREEN_ON or BACK_DESKTOP messages to EngineManager.onEvent as
 * JSON, or destroys the scene when the device is not interactive. register installs a
 * DisplayListener that also destroys the scene when the display turns off while the wallpaper is
 * hidden. Both paths share sceneActive, which decides whether a visible call counts as a return to
 * the desktop or a fresh screen-on, and which keeps the scene from being destroyed twice.
 */
package com.misadex.ipspace.wallpaper.event

import android.hardware.display.DisplayManager
import android.os.PowerManager
import android.view.Display
import com.misadex.ipspace.wallpaper.EngineManager
import com.misadex.ipspace.wallpaper.event.bean.InteractionEventType
import com.misadex.ipspace.wallpaper.event.bean.TriggerMsgObject
import com.misadex.ipspace.wallpaper.event.bean.TriggerType
import com.google.gson.Gson
import com.wx.desktop.core.util.ContextUtil
import logging.Logger3

class DisplayEventHandler(val engineManager: EngineManager) {
    /**
     * Holds the last value passed to onVisibleChanged; the display listener reads it so the scene
     * is destroyed only while the wallpaper is hidden.
     */
    var isVisible: Boolean = false
        private set
    var displayManager: DisplayManager? = null
        private set
    /**
     * Starts false, so the first visible call always sends SCREEN_ON; it is set true there and
     * cleared after each destroyScene.
     */
    private var sceneActive: Boolean =
        false  // scene loaded and not destroyed  否则没必要发送息屏消息

    private var displayListener: DisplayManager.DisplayListener? = null


    /**
     * Example: while the scene is active and not empty, visible=true sends BACK_DESKTOP; otherwise
     * it sends SCREEN_ON and marks the scene active. With visible=false, the scene is destroyed if
     * the device is not interactive; if it is interactive, BACK_DESKTOP goes out with contentID
     * set to ENTER_APP.
     */
    fun onVisibleChanged(visible: Boolean, force: Boolean) {
        var isBack = false  //是否已返回桌面

        isVisible = visible
        if (visible) {
            if (sceneActive) {
                Logger3.I.i(TAG, "onVisibleChanged 壁纸回到桌面")
                // An empty scene falls through to the SCREEN_ON branch below, so it is treated as
                // a fresh screen-on.
                if (engineManager.sceneEmpty) {
                    Logger3.I.d(TAG, "onVisibleChanged  visible 场景为空，改为亮屏")
                } else {
                    Logger3.I.i(TAG, "onVisibleChanged 触发回到桌面事件：BACK_DESKTOP")
                    isBack = true
                    val eventMsg = TriggerMsgObject(TriggerType.PHONE_EVENT, InteractionEventType.BACK_DESKTOP)
                    val msg = Gson().toJson(eventMsg)
                    engineManager.onEvent("SYSTEM_EVENT", msg)
                }
            }

            // isBack keeps SCREEN_ON from also being sent right after a BACK_DESKTOP for the same
            // call.
            if (!isBack) {
                Logger3.I.i(TAG, "onVisibleChanged 触发亮屏事件： SCREEN_ON, isSceneInited ${engineManager.sceneInited}")
                sceneActive = true
                //当前为亮屏状态
                val eventMsg = TriggerMsgObject(TriggerType.PHONE_EVENT, InteractionEventType.SCREEN_ON)
                val msg = Gson().toJson(eventMsg)
                engineManager.onEvent("SYSTEM_EVENT", msg)
            }

        } else {
            val powerManager = ContextUtil.getContext().getSystemService(PowerManager::class.java)
            // A non-interactive device means the screen went off, so the scene is torn down
            // instead of being notified.
            if (!powerManager!!.isInteractive) {//锁屏
                //锁屏时销毁 scene
                Logger3.I.i(TAG, "onVisibleChanged 息屏 destroyScene")
                engineManager.destroyScene()
                sceneActive = false
            } else {
                //不可见时， 回到桌面时 通知 桌面时间
                Logger3.I.i(
                    TAG,
                    "onVisibleChanged invisible 触发回到桌面事件 BACK_DESKTOP ENTER_APP "
                )
                val eventMsg = TriggerMsgObject(TriggerType.PHONE_EVENT, InteractionEventType.BACK_DESKTOP)
                // The BACK_DESKTOP type is reused here, and contentID carries ENTER_APP's value to
                // mark that another app now covers the wallpaper.
                eventMsg.contentID = InteractionEventType.ENTER_APP.value
                val msg = Gson().toJson(eventMsg)
                engineManager.onEvent("SYSTEM_EVENT", msg)
            }
        }
    }


    fun register() {
        Logger3.I.d(TAG, "register")
        // Kept in a field because the listener and unregister both read it.
        displayManager = ContextUtil.getContext().getSystemService(DisplayManager::class.java)
        displayListener = object : DisplayManager.DisplayListener {
            override fun onDisplayAdded(displayId: Int) {
            }

            override fun onDisplayRemoved(displayId: Int) {
            }

            override fun onDisplayChanged(displayId: Int) {
                // Reads the outer field rather than capturing a value, so a callback that arrives
                // after unregister has cleared it returns here.
                val displayManager = this@DisplayEventHandler.displayManager ?: return
                val display = displayManager.getDisplay(displayId) ?: return
                Logger3.I.d(
                    TAG,
                    "${hashCode()}:onDisplayChanged:displayId=$displayId,getState=${display.state}"
                )
                // Only STATE_OFF is acted on; every other display state is ignored.
                when (display.state) {
                    Display.STATE_OFF -> {
                        if (!isVisible) {
                            if (!sceneActive) {
                                return
                            }
                            Logger3.I.i(TAG, "onDisplayChanged ScreenOn STATE_OFF destroyScene")
                            // Logs are flushed before destroyScene runs.
                            Logger3.I.flush()
                            engineManager.destroyScene()
                            // Clearing the flag makes later STATE_OFF callbacks return early
                            // instead of destroying the scene again.
                            isSceneActive = false
                        }
                    }
                }

            }
        }
        // A null handler makes callbacks run on the calling thread's looper.
        displayManager!!.registerDisplayListener(displayListener, null)

    }

    fun unregister() {
        // Does nothing if register was never called; clearing both fields makes any late callback
        // stop at its null check.
        displayManager?.unregisterDisplayListener(displayListener)
        displayListener = null
        displayManager = null
    }


    /**
     * Public view of sceneActive, so outside callers and the display listener change the same
     * flag.
     */
    var isSceneActive: Boolean
        get() = sceneActive
        set(value) {
            sceneActive = value
        }

    companion object {
        private const val TAG = "DisplayEventHandler"
    }
}
