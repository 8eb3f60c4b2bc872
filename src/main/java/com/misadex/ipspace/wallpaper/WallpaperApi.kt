/*
 * Implements the wallpaper API for the whole app: it works out whether this app's live wallpaper
 * service is the active system wallpaper, and routes role changes, visibility and stop requests
 * either locally or through the IPC client, depending on which process makes the call (main,
 * ":wallpaper" or another). Most operations check isRunning first. When the wallpaper is running,
 * requests are sent to it as events; otherwise WallpaperUtils installs it. checkScriptUpdate runs
 * a throttled hotfix check, downloads a new script on the IO dispatcher and hands it to
 * restartWithNewVersion, which installs the script and restarts the JS engine. setWallpaper raises
 * a tracking flag that uploadTrack consumes once.
 */
package com.misadex.ipspace.wallpaper

import android.app.WallpaperManager
import android.content.Context
import android.os.Build
import android.widget.Toast

import androidx.annotation.RequiresApi
import androidx.annotation.WorkerThread

import com.wx.desktop.api.wallpaper.IWallpaperApi
import com.wx.desktop.common.hotfix.PatchHotfixUtil
import com.wx.desktop.common.resupdate.RoleResManager
import com.wx.desktop.common.util.PingCtUtil
import com.wx.desktop.common.util.SpUtils
import com.wx.desktop.common.util.WallpaperResetUtil
import com.wx.desktop.core.bean.EventActionBean
import com.wx.desktop.core.exception.DataNotFoundException
import com.wx.desktop.core.httpapi.response.HotfixPatchInfo
import com.wx.desktop.core.util.ContextUtil
import com.wx.desktop.renderdesignconfig.LiveWallpaperService

import app.util.FileUtils
import app.util.ProcessUtil
import app.util.ToastUtil

import app.datastore.PreferenceUtil
import app.datastore.SendEventHelper

import org.greenrobot.eventbus.EventBus

import java.io.File

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

import logging.Logger

/**
 * Serves as its own CoroutineScope by delegating to a MainScope, so launch runs on the main
 * dispatcher unless a dispatcher is passed, as checkScriptUpdate does.
 */
class WallpaperApi(private val context: Context) : IWallpaperApi, CoroutineScope {

    private val scope = MainScope()
    override val coroutineContext: CoroutineContext get() = scope.coroutineContext

    /** 壁纸是否可见 */
    private var wallpaperVisible = false

    /** 待上报的用户使用动作（一次设置/开关锁屏壁纸等） */
    private var pendingUserTrack = false

    /**
     * Outside the main process this only forwards roleId as a string over async IPC and returns
     * without checking whether the wallpaper runs. In the main process it asks the registered
     * IWallpaperApi instance whether the wallpaper runs, stores the preview role, sends the change
     * event to the wallpaper and updates the shared wallpaper state.
     */
    override fun changeRoleIfRunning(roleId: Int) {
        if (!ProcessUtil.isMainProcess()) {
            ContextUtil.getInitializer().getIpcClient().requestAsync(
                3,
                6,
                roleId.toString()
            )
            return
        }

        if (!IWallpaperApi.get().isRunning()) {
            Logger.log.i(TAG, "changeRoleIfRunning: wp not running.")
            return
        }

        Logger.log.i(TAG, "changeRoleIfRunning: 壁纸存在, 切换角色" + roleId)
        SpUtils.setWallpaperPreviewRoleId(roleId)
        val eventBean = EventActionBean()
        eventBean.eventFlag = "wallpaperChangeRole"
        eventBean.jsonData = roleId.toString()
        SendEventHelper.sendEventToWallpaper(eventBean)
        ContextUtil.getInitializer().getWallpaperState().setRole(roleId)
    }

    override fun checkScriptUpdate() {
        val now = System.currentTimeMillis()
        val interval = now - SpUtils.getWpScriptUpdateCheckTime()
        // 24*3600*1000 is 86,400,000 ms. For example, a call 20 hours after the stored time gives
        // 72,000,000, which is below the limit, so the check is skipped.
        if (interval < 24 * 3600 * 1000L) {
            Logger.log.i(TAG, "checkScriptUpdate 未满一天")
            return
        }

        if (WallpaperUtils.isJavaWallpaper()) {
            Logger.log.i(TAG, "checkScriptUpdate 壁纸 java 实现，请先切换")
            return
        }

        if (!ProcessUtil.isMainProcess()) {
            Logger.log.i(TAG, "checkScriptUpdate 仅支持主线程调用")
            return
        }
        // The timestamp is stored before the async work starts, so a null patch info still counts
        // as a check, and calls made while a download is running are skipped.
        SpUtils.setWpScriptUpdateCheckTime(now)

        launch(Dispatchers.IO) {
            val patchInfo: HotfixPatchInfo? =
                PatchHotfixUtil.checkPatchUpdate(1)
            if (patchInfo == null) {
                Logger.log.i(TAG, "checkScriptUpdate patch info is null")
                return@launch
            }
            // restartWithNewVersion expects the downloaded script at
            // getExternalFilesDir(null)/wp.all.js.
            val concurrentDownload = PatchHotfixUtil.createDownloader(
                patchInfo,
                "wp.all.js"
            ).onSuccess { restartWithNewVersion(patchInfo) }
                .onFailure { e ->
                    // 失败时回退检查时间，约一小时后可再次检查
                    SpUtils.setWpScriptUpdateCheckTime(System.currentTimeMillis() - 23 * 3600 * 1000L)
                    Logger.log.e(TAG, "checkScriptUpdate update script failed", e)
                }
            // The callbacks are attached first; the download begins only when start is called.
            concurrentDownload.start()
        }
    }

    /**
     * 下载完成，重启新版本
     * @param patchInfo HotfixPatchInfo
     */
    @WorkerThread
    private fun restartWithNewVersion(patchInfo: HotfixPatchInfo) {
        Logger.log.i(TAG, "restartWithNewVersion() called with: patchInfo = $patchInfo")
        // Returns silently when external storage is unavailable, leaving the check time unchanged.
        val root = context.getExternalFilesDir(null) ?: return
        val jsFile = File(root.path, "wp.all.js")
        if (!jsFile.exists()) {
            Logger.log.d(TAG, "downloadComplete: no new version script file.")
            return
        }
        try {
            // The MD5 of the download is stored before the copy and removed again if the copy
            // fails, so the stored hash only survives a successful install.
            val hash = FileUtils.getFileMd5(jsFile)
            if (hash == null) {
                Logger.log.e(TAG, "restartWithNewVersion: md5 failed.")
                return
            }
            Logger.log.i(TAG, "downloadComplete: wp hash=$hash")
            PreferenceUtil.putString("LATEST_WP_FILE_MD5", hash)

            // 这里没有使用原子操作，存在异常情况可能，但是概率很低
            val file = File(context.filesDir, "wp.all.js")
            try {
                // Kotlin's copyTo without overwrite throws if the target exists, so an older
                // installed script must be deleted first.
                if (file.exists()) {
                    file.delete()
                }
                jsFile.copyTo(file)
                // The version is recorded and the engine restarted only after the copy succeeds; a
                // throw from either call also lands in the catch below and undoes the hash and the
                // file.
                SpUtils.setWallpaperScriptVersion(patchInfo.scriptVersion)
                restartJsEngine()
            } catch (e: Throwable) {
                Logger.log.e(TAG, "downloadComplete: copy js file", e)
                Logger.issueReporter.reportIssue(
                    "copy WP_SCRIPT file failed. ${e.message}"
                )
                PreferenceUtil.remove("LATEST_WP_FILE_MD5")
                try {
                    if (file.exists()) {
                        file.delete()
                    }
                } catch (e: Throwable) {
                    // IGNORE
                }
                // 安装失败，约一小时后再检查
                SpUtils.setWpScriptUpdateCheckTime(System.currentTimeMillis() - 23 * 3600 * 1000L)
                return
            }
            Logger.log.i(TAG, "downloadComplete: copy new version script file success.")
            // The external copy is removed only on success; after a failure it stays in place.
            jsFile.delete()
        } catch (t: Throwable) {
            // Catches failures from the MD5 step or the preference write, which, unlike a copy
            // failure, do not move the check time back.
            Logger.log.e(TAG, "restartWithNewVersion: ", t)
        }
    }

    override fun closeLockWallpaper(context: Context): Boolean {
        return WallpaperUtils.closeLockScreen(context)
    }

    override fun getScriptVersion(): Long {
        val version = SpUtils.getWallpaperScriptVersion()
        // A stored 0 means no version was ever saved, so a fixed default is returned instead.
        return if (version == 0L) 10103 else version
    }

    @Throws(DataNotFoundException::class)
    override fun getVideoDecryptKey(roleId: Int): String {
        return WallpaperUtils.videoDecryptKey(context, roleId)
    }

    override fun getWallpaperRoleId(): Int? {
        val roleId = SpUtils.getWallpaperStartRoleId()
        // A negative stored role means no wallpaper role has been recorded.
        if (roleId < 0) {
            return null
        }
        return roleId
    }

    override fun isExistWallpaperRes(roleId: Int): Boolean {
        // A resource version of 0 or less counts as absent.
        return RoleResManager.getResVersion(
            roleId,
            2
        ) > 0
    }

    /**
     * Checks run in order: an active lock screen per WallpaperUtils gives false, a missing
     * lock-wallpaper flag gives false, and otherwise the result is isRunning.
     */
    @RequiresApi(Build.VERSION_CODES.R)
    override fun isLockWallpaperOpen(context: Context): Boolean {
        if (WallpaperUtils.isLockScreenActive(context)) {
            return false
        }

        if (!SpUtils.isLockWallpaperExists()) {
            return false
        }

        return isRunning()
    }

    /**
     * A static system wallpaper has no WallpaperInfo, so the result is false. The service compared
     * against depends on the currently selected implementation, so after switchImpl the other
     * service no longer counts as running.
     */
    override fun isRunning(): Boolean {
        val wallpaperManager = WallpaperManager.getInstance(ContextUtil.getContext())
        val info = wallpaperManager.wallpaperInfo ?: return false
        val serviceName = if (WallpaperUtils.isJavaWallpaper()) {
            LiveWallpaperService::class.java.name
        } else {
            LiveWallpaperSvc::class.java.name
        }
        Logger.log.d(TAG, "isRunning: serviceName=${info.serviceName}")
        return info.packageName == ContextUtil.getContext().packageName
                && info.serviceName == serviceName
    }

    /**
     * Marked WorkerThread because the last branch blocks on the IPC reply; the reply is parsed
     * with toBoolean, so any text other than "true" (case-insensitive) gives false, as does an IPC
     * failure.
     */
    @WorkerThread
    override fun isVisible(): Boolean {
        if (!isRunning()) {
            return false
        }
        return when {
            ProcessUtil.isCurrentProcess(
                ContextUtil.getContext(),
                ":wallpaper"
            ) -> {
                wallpaperVisible
            }
            ProcessUtil.isMainProcess() -> {
                ContextUtil.getInitializer().getWallpaperState().isVisible()
            }
            else -> {
                try {
                    ContextUtil.getInitializer().getIpcClient()
                        .requestSingle(3, 2, "")
                        .blockingGet().toBoolean()
                } catch (t: Throwable) {
                    Logger.log.e(TAG, "isVisible: ", t)
                    false
                }
            }
        }
    }

    override fun notifyOtherProcessSetWallpaperSuccess() {
        WallpaperUtils.notifyWallpaperChanged(context)
    }

    /**
     * Acts only inside the ":wallpaper" process and sends an async IPC request with an empty
     * payload.
     */
    override fun onWallpaperStart() {
        if (!ProcessUtil.isCurrentProcess(
                ContextUtil.getContext(),
                ":wallpaper"
            )
        ) {
            return
        }
        ContextUtil.getInitializer().getIpcClient().requestAsync(
            3,
            4,
            ""
        )
    }

    /**
     * When the wallpaper is not running, it installs it with the lock screen on and reports true
     * without checking whether the install succeeded.
     */
    override fun openLockWallpaper(context: Context, roleId: Int, from: Int): Boolean {
        return if (isRunning()) {
            WallpaperUtils.openLockScreen(context)
        } else {
            setWallpaper(context, roleId, true, from)
            true
        }
    }

    /**
     * While running, roleId is not used and only sceneId is sent; otherwise roleId is stored as
     * the preview role before installing.
     */
    override fun previewWallpaper(context: Context, roleId: Int, sceneId: Int, from: Int) {
        if (isRunning()) {
            val eventBean = EventActionBean()
            eventBean.eventFlag = "APP_REQUEST_WALLPAPER_SCENE"
            eventBean.jsonData = sceneId.toString()
            SendEventHelper.sendProcessEventData(context, eventBean)
        } else {
            SpUtils.setWallpaperPreviewRoleId(roleId)
            setWallpaper(context, roleId, true, from)
        }
    }

    override fun refreshVideoInfo(json: String) {
        WallpaperUtils.updateVideoInfo(json)
    }

    /**
     * Inside the ":wallpaper" process the event is posted to the local EventBus; from other
     * processes it goes through SendEventHelper.
     */
    override fun restartJsEngine() {
        if (WallpaperUtils.isJavaWallpaper()) {
            Logger.log.i(TAG, "restartJsEngine 壁纸 java 实现，请先切换")
            return
        }
        val eventBean = EventActionBean()
        eventBean.eventFlag = "WALLPAPER_RESTART_JS"
        if (ProcessUtil.isCurrentProcess(
                ContextUtil.getContext(),
                ":wallpaper"
            )
        ) {
            EventBus.getDefault().post(eventBean)
        } else {
            SendEventHelper.sendEventToWallpaper(eventBean)
        }
    }

    override fun saveVideoInfo(json: String) {
        WallpaperUtils.storeVideoInfo(json)
    }

    override fun setScriptVersion(version: Long) {
        SpUtils.setWallpaperScriptVersion(version)
    }

    /**
     * A running wallpaper only switches role and lock-screen state; otherwise WallpaperUtils
     * installs it.
     */
    override fun setWallpaper(context: Context, roleId: Int, isOpenLock: Boolean, from: Int) {
        Logger.log.i(
            TAG,
            "setWallpaper roleId = $roleId, isOpenLock = $isOpenLock, from = $from"
        )
        if (isRunning()) {
            applyRunningWallpaper(context, roleId, isOpenLock, from)
        } else {
            WallpaperUtils.setWallpaperInternal(context, isOpenLock, roleId, from)
        }

        pendingUserTrack = true
    }

    /**
     * Same flow as setWallpaper, but if the install throws, the exception propagates and
     * pendingUserTrack is not set.
     */
    @Throws(Exception::class)
    override fun setWallpaperEx(context: Context, roleId: Int, isOpenLock: Boolean, from: Int) {
        Logger.log.i(
        TAG,
        "setWallpaper roleId = $roleId, isOpenLock = $isOpenLock, from = $from"
        )
        if (isRunning()) {
            applyRunningWallpaper(context, roleId, isOpenLock, from)
        } else {
            WallpaperUtils.setWallpaperInternalEx(context, isOpenLock, roleId, from)
        }

        pendingUserTrack = true
    }

    /**
     * Role switching goes through changeRoleIfRunning, so outside the main process it is forwarded
     * over IPC, and the lock-screen state then follows isOpenLock.
     */
    private fun applyRunningWallpaper(
        context: Context,
        roleId: Int,
        isOpenLock: Boolean,
        from: Int,
    ) {
        Logger.log.i(TAG, "壁纸存在，切换角色:$roleId, from=$from")
        changeRoleIfRunning(roleId)
        if (isOpenLock) {
            WallpaperUtils.openLockScreen(context)
        } else {
            WallpaperUtils.closeLockScreen(context)
        }
        WallpaperUtils.notifyWallpaperChanged(context)
    }

    /**
     * Acts only while the wallpaper runs and only in the ":wallpaper" process; it caches the value
     * for isVisible and forwards it over async IPC.
     */
    override fun setWallpaperVisible(visible: Boolean) {
        if (!isRunning()) {
            return
        }
        if (!ProcessUtil.isCurrentProcess(
                ContextUtil.getContext(),
                ":wallpaper"
            )
        ) {
            return
        }
        wallpaperVisible = visible
        ContextUtil.getInitializer().getIpcClient().requestAsync(
            3,
            3,
            visible.toString()
        )
    }

    /**
     * Returns early when not running, so nothing is cleared. The order is: existence flags, then
     * the system wallpaper, then restoring earlier wallpapers on API 24+, then tracking, then the
     * switch state, updated directly in the process named "main" or sent over IPC.
     */
    override fun stop(reason: String) {
        Logger.log.i(TAG, "stop() called with: reason = $reason")
        if (!isRunning()) {
            Logger.log.d(TAG, "stop not running")
            return
        }
        SpUtils.setWallpaperIsExits(false)
        SpUtils.setLockWallpaperIsExits(false)

        val application = ContextUtil.getContext()
        clearSystemWallpaper(application)

        Logger.log.d(TAG, "setBackWallPaper")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            WallpaperResetUtil.restoreWallpapersAsync(ContextUtil.getContext())
        }

        uploadTrack("wallpaperOnDestroy", roleId = SpUtils.getRoleId(), reason = reason)

        if (ContextUtil.getInitializer().getProcessName() == "main") {
            Logger.log.i(TAG, "stopWallpaper:  update wp switch ts")
            ContextUtil.getInitializer().getWallpaperState().setWallpaperSwitch(false)
        } else {
            ContextUtil.getInitializer().getIpcClient().requestAsync(
                3, 1, false.toString()
            )
        }
    }

    /**
     * Uses clearWallpaper on API 28+ and the deprecated clear below that; errors are logged and
     * swallowed so stop continues.
     */
    private fun clearSystemWallpaper(context: Context) {
        try {
            Logger.log.i(TAG, "stopWallpaper: ALL")
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                WallpaperManager.getInstance(context).clearWallpaper()
            } else {
                @Suppress("DEPRECATION")
                WallpaperManager.getInstance(context).clear()
            }
        } catch (t: Throwable) {
            Logger.log.e(TAG, "stopWallpaper error", t)
        }
    }

    /**
     * Unlike stop, this does not check isRunning and does not touch the existence flags or the
     * switch state.
     */
    override fun stopWallpaper(ctx: Context, from: String) {
        Logger.log.i(TAG, "stopWallpaper() called with: ctx = $ctx, from = $from")
        WallpaperUtils.clearWallpapers(ctx)
        uploadTrack("wallpaperOnDestroy", roleId = SpUtils.getRoleId(), reason = from)
    }

    /**
     * The toast reads the flag after it is flipped, so it names the implementation now in use.
     */
    override fun switchImpl() {
        WallpaperUtils.setJavaImpl(!WallpaperUtils.isJavaWallpaper())
        ToastUtil.cancelToast()
        if (WallpaperUtils.isJavaWallpaper()) {
            ToastUtil.show(Logger.context, "壁纸Java实现", Toast.LENGTH_SHORT)
        } else {
            ToastUtil.show(Logger.context, "壁纸Javascript实现", Toast.LENGTH_SHORT)
        }
    }

    /**
     * Only the first call after a setWallpaper consumes the flag and sets the limited start time;
     * later calls do nothing.
     */
    override fun uploadTrack(type: String, roleId: Int, reason: String) {
        if (pendingUserTrack) {
            pendingUserTrack = false
            PingCtUtil.setLimitedStartTime("WallpaperApiProvider uploadTrack user")
        }
    }

    /**
     * Stores one integer value for the role under the given key through WallpaperUtils.
     */
    override fun saveVideoInfo(roleId: Int, key: String, value: Int) {
        WallpaperUtils.storeVideoKey(roleId, key, value)
    }

    companion object {
        private const val TAG = "WallpaperApiProvider"
    }
}
