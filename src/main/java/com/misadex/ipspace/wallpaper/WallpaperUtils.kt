package com.misadex.ipspace.wallpaper

import android.app.WallpaperManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import app.datastore.SendEventHelper
import com.wx.desktop.common.util.SpUtils
import com.wx.desktop.core.exception.DataNotFoundException
import com.wx.desktop.core.httpapi.request.GetWallpaperSecKeReq
import com.wx.desktop.core.httpapi.response.SecKeyResponse
import com.wx.desktop.core.util.ContextUtil
import com.wx.desktop.renderdesignconfig.LiveWallpaperService
import io.reactivex.Single
import kotlinx.coroutines.runBlocking
import logging.Logger3
import org.json.JSONObject

/**
 * Helpers of both wallpapers: the video decrypt keys ("secKey,iv" per role, fetched from the
 * server and kept in a preference file shared by the processes), which implementation runs
 * (script or config-driven), the lock-screen flag and the system live-wallpaper picker.
 */
class WallpaperUtils {
    companion object {
        private const val TAG = "WallpaperUtils"
        private const val SP_NAME = "wallpaper_video_info"
        private const val KEY_JAVA_IMPL = "wallpaper_java_impl"
        private const val KEY_VIDEO_PREFIX = "video_key_"

        private fun sp(context: Context = ContextUtil.getContext()) =
            context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)

        @JvmStatic
        fun reportFail(message: String) {
            Logger3.w(TAG, message)
            Logger3.issueReporter.report(message)
        }

        /** The scene's error callback of the config-driven wallpaper. */
        @JvmStatic
        fun onSceneEvent(e: Exception) {
            Logger3.issueReporter.report("wallpaper scene error", e)
        }

        /** Asks the server for the role's video key; runs on subscription. */
        @JvmStatic
        fun requestSecKey(action: String, roleId: Int): Single<SecKeyResponse> = Single.fromCallable {
            Logger3.i(TAG, "requestSecKey: action=$action, roleId=$roleId")
            runBlocking { ContextUtil.getInitializer().getHttpApi().getWallpaperSecKey(GetWallpaperSecKeReq(roleId)) }
        }

        @JvmStatic
        fun requestVideoKey(action: String, roleId: Int): Single<SecKeyResponse> = requestSecKey(action, roleId)

        /** The key as the scenes read it: "secKey,iv". */
        @JvmStatic
        fun parseSecKey(response: SecKeyResponse): String {
            if (response.secKey.isNullOrEmpty() || response.iv.isNullOrEmpty()) {
                throw DataNotFoundException("empty sec key")
            }
            return "${response.secKey},${response.iv}"
        }

        @JvmStatic
        fun parseVideoKey(response: SecKeyResponse): String = parseSecKey(response)

        @JvmStatic
        fun saveVideoInfo(roleId: Int, key: String) {
            sp().edit().putString(KEY_VIDEO_PREFIX + roleId, key).apply()
        }

        /** The stored key of the role; throws DataNotFoundException when there is none. */
        @JvmStatic
        @Throws(DataNotFoundException::class)
        fun getVideoInfo(context: Context, roleId: Int): String =
            sp(context).getString(KEY_VIDEO_PREFIX + roleId, null)
                ?: throw DataNotFoundException("no video key for role $roleId")

        @JvmStatic
        @Throws(DataNotFoundException::class)
        fun getVideoKey(context: Context, roleId: Int): String = getVideoInfo(context, roleId)

        @JvmStatic
        @Throws(DataNotFoundException::class)
        fun videoDecryptKey(context: Context, roleId: Int): String = getVideoInfo(context, roleId)

        /** Stores the key of one role (wallpaperId 0: the role's own wallpaper). */
        @JvmStatic
        fun storeVideoKey(roleId: Int, key: String, wallpaperId: Int) {
            Logger3.i(TAG, "storeVideoKey: roleId=$roleId, wallpaperId=$wallpaperId")
            saveVideoInfo(roleId, key)
        }

        /** Stores the keys of a JSON object {roleId: "secKey,iv", ...}. */
        @JvmStatic
        fun storeVideoInfo(json: String) {
            val obj = JSONObject(json)
            val editor = sp().edit()
            for (roleId in obj.keys()) {
                editor.putString(KEY_VIDEO_PREFIX + roleId, obj.getString(roleId))
            }
            editor.apply()
        }

        /** Replaces the stored keys by those of the JSON object. */
        @JvmStatic
        fun updateVideoInfo(json: String) {
            val editor = sp().edit()
            sp().all.keys.filter { it.startsWith(KEY_VIDEO_PREFIX) }.forEach { editor.remove(it) }
            editor.apply()
            storeVideoInfo(json)
        }

        /** Whether the config-driven (Java) wallpaper runs instead of the script one. */
        @JvmStatic
        fun isJavaWallpaper(): Boolean = sp().getBoolean(KEY_JAVA_IMPL, false)

        @JvmStatic
        fun setJavaImpl(javaImpl: Boolean) {
            sp().edit().putBoolean(KEY_JAVA_IMPL, javaImpl).apply()
        }

        /** Whether the lock screen shows a wallpaper of its own (not this live wallpaper). */
        @JvmStatic
        fun isLockScreenActive(context: Context): Boolean =
            WallpaperManager.getInstance(context).getWallpaperId(WallpaperManager.FLAG_LOCK) > 0

        /** Lets the live wallpaper show on the lock screen too. */
        @JvmStatic
        fun openLockScreen(context: Context): Boolean {
            return try {
                if (isLockScreenActive(context)) {
                    WallpaperManager.getInstance(context).clear(WallpaperManager.FLAG_LOCK)
                }
                SpUtils.setLockWallpaperIsExits(true)
                true
            } catch (t: Throwable) {
                Logger3.e(TAG, "openLockScreen: ", t)
                false
            }
        }

        /** Stops showing the live wallpaper on the lock screen (the flag the wallpaper reads). */
        @JvmStatic
        fun closeLockScreen(context: Context): Boolean {
            return try {
                SpUtils.setLockWallpaperIsExits(false)
                true
            } catch (t: Throwable) {
                Logger3.e(TAG, "closeLockScreen: ", t)
                false
            }
        }

        /** Tells the other processes that the wallpaper was set. */
        @JvmStatic
        fun notifyWallpaperChanged(context: Context) {
            SendEventHelper.sendProcessEvent("EVENT_SET_WALLPAPER_SUCCESS")
        }

        @JvmStatic
        fun clearWallpapers(context: Context) {
            try {
                WallpaperManager.getInstance(context).clear()
            } catch (t: Throwable) {
                Logger3.e(TAG, "clearWallpapers: ", t)
            }
            SpUtils.setWallpaperIsExits(false)
            SpUtils.setLockWallpaperIsExits(false)
        }

        /** Opens the system picker on this app's live wallpaper of the current implementation. */
        @JvmStatic
        @Throws(Exception::class)
        fun setWallpaperInternalEx(context: Context, isOpenLock: Boolean, roleId: Int, from: Int) {
            Logger3.i(TAG, "setWallpaperInternal: roleId=$roleId, isOpenLock=$isOpenLock, from=$from")
            SpUtils.setLockWallpaperIsExits(isOpenLock)
            val service = if (isJavaWallpaper()) LiveWallpaperService::class.java else LiveWallpaperSvc::class.java
            val intent = Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER)
                .putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, ComponentName(context, service))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }

        @JvmStatic
        fun setWallpaperInternal(context: Context, isOpenLock: Boolean, roleId: Int, from: Int) {
            try {
                setWallpaperInternalEx(context, isOpenLock, roleId, from)
            } catch (t: Throwable) {
                reportFail("setWallpaperInternal failed: $t")
            }
        }
    }
}
