/*
 * Declares the wallpaper contract: setting, previewing and stopping live wallpaper per role, and
 * switching lock-screen wallpaper on or off. It also stores video paths and per-role key and IV
 * strings, and reports whether the wallpaper is running or visible. setWallpaper takes either
 * separate arguments or a SetWallpaperData. FACTORY.get, not resolve, fetches the implementation
 * by a fixed path.
 */
package com.wx.desktop.api.wallpaper

import android.app.WallpaperInfo
import android.content.Context
import io.reactivex.Single
import module.ModuleProvider
import router.Router

/**
 * api模块实现方提供的入口，供其他模块调用
 * 负责具体业务功能的调用
 **/
interface IWallpaperApiProvider: ModuleProvider {

    /**
     * Overrides init from ModuleProvider and leaves it abstract, so every implementation must
     * supply it.
     */
    override fun init(context: Context)

    fun clearWallpapers(source: String)

    fun setWallpaper(context: Context, role: Int, pattern: Boolean, from: Int)
    fun stopWallpaperOnWorkerThread(context: Context, immediately: Boolean, source: String) //不能再主线程调用

    fun switchImpl()
    fun stop(source: String)

    fun setWallpaper(setWallpaperData: SetWallpaperData)

    fun openLockWallpaper(context: Context, role: Int, from: Int): Boolean

    fun closeLockWallpaper(context: Context): Boolean

    fun isLockWallpaperOpen(context: Context): Boolean

    fun saveVideoInfo(path: String)
    fun saveVideoInfo(role: Int, path: String)
    fun saveVideoKeyAndIv(role: Int, keyAndIv: String)
    fun isLocalEngine(info: WallpaperInfo): Boolean
    fun isExistWallpaperRes(role: Int): Boolean
    /**
     * RuntimeException is unchecked, so this only shows up in the Java signature.
     */
    @Throws(RuntimeException::class)
    fun getVideoDecryptKey(role: Int): String
    fun uploadTrack(source: String, from: String, type: Int, id: String)
    fun previewWallpaper(context: Context, role: Int, pattern: Int, from: Int)
    fun refreshVideoInfo(context: Context, id: String)
    fun isRunningSingle(): Single<Boolean>
    fun isRunning(): Boolean
    fun isVisible(): Boolean
    fun changeRoleIfRunning(context: Context, role: Int)

    fun notifyOtherProcessSetWallpaperSuccess()

    companion object FACTORY {
        fun get(): IWallpaperApiProvider {
            return Router.getInstance().getService("/wallpaper/wallpaper_provider").invoke() as IWallpaperApiProvider
        }
    }
}
