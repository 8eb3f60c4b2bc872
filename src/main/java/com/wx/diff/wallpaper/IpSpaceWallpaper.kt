/*
 * Acts as a ThemeResource that applies or clears this app's live wallpaper. setWallpaper turns on
 * the wallpaper switch and picks the render-mode or default service component. On Android R and
 * later it first tries the system private API; it opens the system live-wallpaper chooser on older
 * versions, when the module is missing, or when that call returns false. resetWallpaper clears the
 * wallpaper on a background thread through stopWallpaper, and openPicker hands the chooser intent
 * to a caller's launcher.
 */
package com.wx.diff.wallpaper

import android.app.Activity
import android.app.WallpaperManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.activity.result.ActivityResultLauncher
import com.misadex.ipspace.wallpaper.LiveWallpaperSvc
import com.misadex.ipspace.wallpaper.WallpaperConfig
import com.wx.desktop.api.privateapi.ISystemPrivateApiModule
import com.wx.desktop.common.util.SpUtils
import com.wx.desktop.core.util.ContextUtil
import com.wx.desktop.core.threadPool.BackgroundExecutor
import com.wx.desktop.renderdesignconfig.LiveWallpaperService
import s4.Callback
import s4.ThemeResource
import logging.Logger3

class IpSpaceWallpaper(private val context: Context) : ThemeResource {

    // 定义一个私有变量，用于表示是否正在设置状态
    private var isSetting: Boolean = false

    companion object {
        const val TAG = "Wallpaper:IpSpaceWallpaper"
    }

    /**
     * 停止壁纸
     * 定义 stopWallpaper 函数，用于停止当前壁纸的运行
     */
    private fun stopWallpaper(wallpaper: IpSpaceWallpaper) {

        // 设置当前运行的服务状态为关闭状态
        ContextUtil.getInitializer().getWallpaperState().setWallpaperSwitch(false)
        try {

            // 将壁纸状态设置为关闭状态
            SpUtils.setWallpaperIsExits(false)
            // 记录日志，表示停止所有壁纸
            Logger3.i(TAG, "stopWallpaper: ALL")

            // Android P and later use clearWallpaper; older versions use clear.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // 针对Android P以上版本，调用clearWallpaper方法清除壁纸
                WallpaperManager.getInstance(wallpaper.context).clearWallpaper()
            } else {
                // 针对Android P以下版本，调用clear方法清除壁纸
                WallpaperManager.getInstance(wallpaper.context).clear()
            }
            // 将待处理的动态壁纸清除标记设置为false
            SpUtils.setLockWallpaperIsExits(false)
        } catch (e: Throwable) {
            // 捕获异常，并记录错误日志
            Logger3.e(TAG, "stopWallpaper is fail")
        }

    }

    /**
     * Resolved once, on first access; a null result makes every setWallpaper call take the
     * chooser-intent path.
     */
    private val privateApiModule: ISystemPrivateApiModule? by lazy {
        ISystemPrivateApiModule.FACTORY.resolve()
    }

    private fun startWallpaperIntent() {
        val intent = buildLiveWallpaperIntent()
        context.startActivity(intent)
        Logger3.i(TAG, "innerSetWallpaper: $intent")
    }

    /**
     * Branches on WallpaperConfig.isRenderMode the same way setWallpaper does, so the chooser
     * offers the same component that setWallpaper reports. NEW_TASK is added only for a
     * non-Activity context, because Android requires it to start an activity from outside an
     * Activity.
     */
    private fun buildLiveWallpaperIntent(): Intent {
        return Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER).apply {
            val clazz = if (WallpaperConfig.isRenderMode) {
                LiveWallpaperService::class.java
            } else {
                LiveWallpaperSvc::class.java
            }
            putExtra(
                WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                ComponentName(context, clazz)
            )

            if (context !is Activity) {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
        }
    }

    /**
     * Uses the same intent as startWallpaperIntent, but launches it through the caller's launcher
     * so the result comes back to the caller.
     */
    override fun openPicker(launcher: ActivityResultLauncher<Intent>) {
        launcher.launch(buildLiveWallpaperIntent())
    }

    override fun setWallpaper(index: Int, callback: Callback<ComponentName>) {
        if (isSetting) {
            Logger3.w(TAG, "setWallpaper isSetting")
            return
        }
        isSetting = true
        try {
        ContextUtil.getInitializer().getWallpaperState().setWallpaperSwitch(true)
        val componentName = if (WallpaperConfig.isRenderMode) {
            ComponentName(context, LiveWallpaperService::class.java)
        } else {
            ComponentName(context, LiveWallpaperSvc::class.java)
        }
        //只支持R以上版本
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && privateApiModule != null) {
            val rst = privateApiModule!!.applyLiveWallpaper(componentName)
            Logger3.i(TAG, "setWallpaper success? $rst")
            if (!rst) {
                startWallpaperIntent()
                callback.onResult(componentName)
            } else {
                callback.onResult(componentName)
            }
        } else {
            startWallpaperIntent()
            callback.onResult(componentName)
        }
        } finally {
            isSetting = false
        }
    }

    /**
     * 重置壁纸
     */
    override fun resetWallpaper(callback: Callback<String>) {
        // stopWallpaper runs on the background executor, so this method returns before the
        // wallpaper is cleared.
        BackgroundExecutor.getExecutor().execute {
            stopWallpaper(this)
        }
    }

    override fun onIndexChanged(index: Int) {

    }
}
