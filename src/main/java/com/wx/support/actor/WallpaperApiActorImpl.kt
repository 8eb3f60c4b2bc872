/*
 * Answers wallpaper IPC actions by dispatching on an integer action code to visibility, launch,
 * script-update, role-change and video-info operations. Synchronous actions return a string
 * result, mostly {"code":0}, and the one asynchronous action (-1) returns a Single carrying an
 * IpcMessage. The actor keeps its own wallpaperVisible flag, which only setWallpaperVisible writes
 * and isVisible reads. Unknown action codes throw UnsupportedOperationException from both entry
 * points.
 */
package com.wx.support.actor

import com.misadex.ipspace.ipc.BaseActor
import com.wx.desktop.api.wallpaper.IWallpaperApi
import com.wx.desktop.common.util.SystemLogSwitchMonitor
import com.wx.desktop.core.exception.CodedException
import com.wx.desktop.core.util.ContextUtil
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit
import logging.Logger2
import app.ipc.IpcMessage
import com.wx.desktop.core.ipc.api.WallpaperApiActor
import app.AppContext
import pendant.IPendantApi

class WallpaperApiActorImpl(
    private val app: AppContext,
) : BaseActor(),
    WallpaperApiActor {
    /**
     * Written only by setWallpaperVisible (action 3); action 1 updates the app's wallpaper state
     * instead, so it does not change what isVisible reports.
     */
    private var wallpaperVisible = false

    private fun startIpcServiceIfNotRunning() {
        val context = ContextUtil.initializer
        // Skips the start when there is no initializer or an IPC service already exists, so
        // repeated launches do not start a second service.
        if (context != null && context.getIpcService() == null) {
            Logger2.i(TAG, "startIpcServiceIfNotRunning: ")
            context.startIpcService()
        }
    }

    private fun refreshVideoKeyInfo(
        requestId: String,
        jsonData: String?,
    ): Single<IpcMessage> {
        // A null payload fails the Single with code 10004; otherwise the refresh runs immediately
        // on the calling thread, before anyone subscribes, and the success message reuses the
        // request id so the caller can match the reply.
        return if (jsonData == null) {
            Single.error(CodedException(10004, "refreshVideoKeyInfo param json is null"))
        } else {
            IWallpaperApi.get().refreshVideoInfo(jsonData)
            Single.just(IpcMessage(requestId, "{\"code\":0}"))
        }
    }

    /**
     * Returns an empty string, so action 1 replies with "" rather than the {"code":0} used by the
     * other actions.
     */
    private fun updateVisible(visible: Boolean): String {
        app.getWallpaperState().setVisible(visible)
        return ""
    }

    override fun isVisible(): Boolean {
        return wallpaperVisible
    }

    fun onWallpaperLaunch() {
        IPendantApi.getApi().getPendantInfo().onEvent("onWallpaperLaunch")
        ContextUtil.initializer.getWallpaperState().onLaunch()
        // The IPC service check runs 3 seconds later on the main thread, after the pendant event
        // and the wallpaper state's launch hook have run.
        AndroidSchedulers.mainThread().scheduleDirect({
            startIpcServiceIfNotRunning()
        }, 3, TimeUnit.SECONDS)
    }

    override fun handleAction(
        action: Int,
        jsonData: String?,
    ): String {
        return when (action) {
            ACTION_2_IS_VISIBLE -> {
                isVisible().toString()
            }

            ACTION_1_WALLPAPER_VISIBLE -> {
                // String.toBoolean is true only for "true", ignoring case; null or any other text,
                // e.g. "1", means false.
                updateVisible(jsonData?.toBoolean() ?: false)
            }

            ACTION_3_X_SET_WALLPAPER_VISIBLE -> {
                setWallpaperVisible(jsonData?.toBoolean() ?: false)
                "{\"code\":0}"
            }

            ACTION_4_ON_WALLPAPER_LAUNCHED -> {
                onWallpaperLaunch()
                "{\"code\":0}"
            }

            ACTION_5_CHECK_UPDATE -> {
                IWallpaperApi.get().checkScriptUpdate()
                "{\"code\":0}"
            }

            ACTION_6_CHANGE_ROLE -> {
                jsonData?.let {
                    // A non-numeric payload makes toInt throw NumberFormatException out of
                    // handleAction; only a null payload reaches the logging branch.
                    val roleId = it.toInt()
                    IWallpaperApi.get().changeRoleIfRunning(roleId)
                } ?: run {
                    Logger2.e(TAG, "handleAction: invalid param $jsonData")
                }
                "{\"code\":0}"
            }

            else -> throw UnsupportedOperationException("unknown action name:$action")
        }
    }

    override fun handleAsync(
        requestId: String,
        action: Int,
        jsonData: String?,
    ): Single<IpcMessage> {
        return when (action) {
            // Only this action is handled asynchronously; codes valid in handleAction, such as 1
            // to 6, throw here.
            ACTION_REFRESH_VIDEO_KEY_INFO -> refreshVideoKeyInfo(requestId, jsonData)

            else -> throw UnsupportedOperationException("unknown action name:$action")
        }
    }

    /**
     * Showing the wallpaper re-reads the system log switch, notifies the pendant, enables the
     * controller and refreshes it. Hiding it instead triggers a script update check. The pendant's
     * visibility callback runs in both cases, after those steps.
     */
    override fun setWallpaperVisible(visible: Boolean) {
        wallpaperVisible = visible
        if (visible) {
            SystemLogSwitchMonitor.toggleLogBySystemSwitch()

            IPendantApi.getApi().getPendantInfo().onEvent("onWallpaperVisible")

            ContextUtil.initializer.getWallpaperController().setEnabled(true)

            ContextUtil.initializer.getWallpaperController().refresh()
        } else {
            IWallpaperApi.get().checkScriptUpdate()
        }

        IPendantApi.getApi().getPendantInfo().onVisibleChanged(visible)
    }

    companion object {
        const val TAG = "WallpaperApiActor"
        // input boolean
        const val ACTION_1_WALLPAPER_VISIBLE = 1

        // output boolean
        const val ACTION_2_IS_VISIBLE = 2

        // input boolean
        const val ACTION_3_X_SET_WALLPAPER_VISIBLE = 3

        const val ACTION_4_ON_WALLPAPER_LAUNCHED = 4

        // 检查脚本更新
        const val ACTION_5_CHECK_UPDATE = 5

        // 角色ID
        const val ACTION_6_CHANGE_ROLE = 6

        // VideoKeyInfo内容，返回统一{"code":0}
        const val ACTION_REFRESH_VIDEO_KEY_INFO = -1
    }
}
