package com.wx.desktop.api.wallpaper

import android.content.Context

import androidx.annotation.AnyThread
import androidx.annotation.WorkerThread

import com.wx.desktop.core.exception.DataNotFoundException
import com.wx.desktop.core.util.ContextUtil

import common.ModuleApi

/**
 * Instances come from the router through get().
 */
interface IWallpaperApi : ModuleApi {
    companion object {
        /**
         * Lets Java callers write IWallpaperApi.get() without going through Companion.
         */
        @JvmStatic
        fun get(): IWallpaperApi {
            // The cast throws if the router returns null or a provider of another type, so this
            // path must match the provider's registration.
            return ContextUtil.getInitializer().getFinder().getProvider("/wallpaper/wallpaper_provider") as IWallpaperApi
        }
    }

    /**
     * 获取壁纸视频的解密密钥
     * @param wallpaperId Int 壁纸id
     * @return decryptKey String
     */
    @Throws(DataNotFoundException::class)
    fun getVideoDecryptKey(wallpaperId: Int): String

    /**
     * 通知其他进程壁纸设置成功
     */
    fun notifyOtherProcessSetWallpaperSuccess()

    /**
     * 切换JS引擎
     */
    fun switchImpl()

    /**
     * 重启JS引擎
     */
    @AnyThread
    fun restartJsEngine()

    /**
     * 中止JS引擎
     */
    fun stop(reason: String)

    /**
     * 设置壁纸
     * @param context Context 上下文
     * @param roleId Int 角色ID
     * @param isHotWp Boolean 是否为热点壁纸
     * @param wallpaperId Int 壁纸id
     */
    @Throws(Exception::class)
    fun setWallpaperEx(context: Context, roleId: Int, isHotWp: Boolean, wallpaperId: Int)

    /**
     * 设置壁纸
     * @param context Context 上下文
     * @param roleId Int 角色ID
     * @param isHotWp Boolean 是否为热点壁纸
     * @param wallpaperId Int 壁纸id
     */
    fun setWallpaper(context: Context, roleId: Int, isHotWp: Boolean, wallpaperId: Int)

    /**
     * 判断sd卡中是否已存在壁纸资源
     * @param wallpaperId Int 壁纸id
     */
    fun isExistWallpaperRes(wallpaperId: Int): Boolean

    fun refreshVideoInfo(preference: String)

    /**
     * 保存视频信息
     */
    fun saveVideoInfo(roleId: Int, preference: String, wallpaperId: Int = 0)

    /**
     * Separate overload taking only preference, unlike the roleId variant above, whose wallpaperId
     * defaults to 0.
     */
    fun saveVideoInfo(preference: String)

    /**
     * 停止角色壁纸
     * @param context 上下文
     * @param reason 中止原因
     */
    fun stopWallpaper(context: Context, reason: String)

    /**
     * 关闭角色锁屏壁纸
     * @param context 上下文
     * @return 成功或失败
     */
    fun closeLockWallpaper(context: Context): Boolean

    /**
     * 设置角色锁屏壁纸
     * @param context 上下文
     * @param roleId 角色id
     * @param wallpaperId 壁纸id
     * @return 成功或失败
     */
    fun openLockWallpaper(context: Context, roleId: Int, wallpaperId: Int): Boolean

    /**
     * 判断角色锁屏壁纸是否正在使用
     */
    fun isLockWallpaperOpen(context: Context): Boolean

    /**
     * 判断角色壁纸是否在使用
     * @return 正在使用就返回id、否则返回null
     */
    fun getWallpaperRoleId(): Int?

    fun checkScriptUpdate()
    fun setScriptVersion(scriptVersion: Long)
    fun getScriptVersion(): Long

    /**
     * @param isVisible true 可见状态 false 不可见状态
     */
    fun setWallpaperVisible(isVisible: Boolean)

    /**
     * Marked for worker threads, so do not call it from the main thread.
     */
    @WorkerThread
    fun isVisible(): Boolean
    
    fun isRunning(): Boolean

    /*
    * 教壁纸角色动态修改及时生效
    * */
    fun changeRoleIfRunning(groupType: Int)

    fun previewWallpaper(context: Context, groupType: Int, flag: Int, currentLogicRoleId: Int)
    fun onWallpaperStart()

    fun uploadTrack(event: String, phase: Int, value: String)
}
