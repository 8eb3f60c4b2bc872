/*
 * Implements the pendant API that the rest of the app calls to start, stop and message the
 * pendant, which runs in its own process inside FloatWindowsService. Most calls become an
 * EventActionBean that saveSetting delivers: straight onto EventBus inside the pendant process,
 * otherwise as a start intent to the service, with SendEventHelper as fallback. Starting a pendant
 * that is not running launches the service with a JSON "cmd_start" extra instead. Script updates
 * are throttled to once a day in the main process, downloaded on the IO dispatcher, copied into
 * internal storage and followed by a controller restart intent.
 */
package com.misadex.ipspace.pd

import android.content.Context
import android.content.Intent
import android.os.Build
import android.provider.Settings
import androidx.annotation.WorkerThread
import app.datastore.PreferenceUtil
import app.datastore.SendEventHelper
import app.pendant.PendantWatcher
import app.util.FileUtils
import app.util.ProcessUtil
import com.google.gson.Gson
import com.wx.desktop.api.pendant.StartPendantOption
import com.wx.desktop.common.bean.ChangeRoleCmd
import com.wx.desktop.common.hotfix.PatchHotfixUtil
import com.wx.desktop.common.util.PingCtUtil
import com.wx.desktop.common.util.SpUtils
import com.wx.desktop.core.bean.EventActionBean
import com.wx.desktop.core.httpapi.response.HotfixPatchInfo
import com.wx.desktop.core.util.ContextUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import logging.Logger3
import org.greenrobot.eventbus.EventBus
import pendant.PendantApi2
import pendant.PendantInfo
import pendant.StopPendantOption
import java.io.File

class PendantApi(private val context: Context) : PendantApi2, CoroutineScope by MainScope() {
    /**
     * Created on the first getPendantInfo call and reused afterwards.
     */
    private var pendantHelper: PendantWatcher? = null

    /**
     * Called from the downloader's success callback. The downloaded file sits in external files
     * storage; it is copied to internal files storage under the same name, and the restart at the
     * end follows that copy.
     */
    @WorkerThread
    private fun installScript(patchInfo: HotfixPatchInfo) {
        // Returns quietly when external storage is unavailable or no downloaded file exists,
        // leaving the check schedule unchanged.
        val externalFilesDir = context.getExternalFilesDir(null) ?: return
        val downloadFile = File(externalFilesDir.getPath(), "pd.all.js")
        if (!downloadFile.exists()) {
            Logger3.logger.d("PendantApiProvider", "downloadComplete: no new version script file.")
            return
        }
        try {
            val fileMd5 = FileUtils.getFileMd5(downloadFile)
            if (fileMd5 == null) {
                Logger3.logger.e("PendantApiProvider", "restartPendantWithNewScript: md5 failed.")
                return
            }
            Logger3.logger.i("PendantApiProvider", "downloadComplete: pd hash=$fileMd5")
            // The hash is stored before the copy and removed again if the copy fails.
            PreferenceUtil.putString("LATEST_PD_FILE_MD5", fileMd5)

            val targetFile = File(context.getFilesDir(), "pd.all.js")
            try {
                // 删除旧脚本
                if (targetFile.exists()) {
                    // Kotlin's File.copyTo without overwrite throws when the target exists, so the
                    // old script has to be deleted first.
                    targetFile.delete()
                }
                downloadFile.copyTo(targetFile)
                // 记录脚本版本
                PreferenceUtil.putLong("PENDANT_SCRIPT_VERSION", patchInfo.scriptVersion)
                // 重启挂件
                val startIntent = Intent(context, FloatWindowsService::class.java)
                startIntent.setAction("param_cmd_restart_controller")
                // The restart action is handled by FloatWindowsService.onStartCommand, which calls
                // restart on the current pendant controller.
                context.startService(startIntent)
            } catch (e: Exception) {
                Logger3.logger.e("PendantApiProvider", "downloadComplete: copy file failed.", e)
                val issueReporter = Logger3.issueReporter
                issueReporter.report("copy PD_SCRIPT file failed. ${e.message}")
                // On failure the hash is dropped and a partial copy is deleted if one exists,
                // before the retry time is set.
                PreferenceUtil.remove("LATEST_PD_FILE_MD5")
                try {
                    if (targetFile.exists()) {
                        targetFile.delete()
                    }
                } catch (ignored: Exception) {

                }
                // 安装失败，稍后再试
                PreferenceUtil.putLong(
                    "PD_SCRIPT_UPDATE_CHECK_TIME",
                    System.currentTimeMillis() - 23 * 60 * 60 * 1000,
                ) // 相当于一小时后再检查
                return
            }
            Logger3.logger.i("PendantApiProvider", "downloadComplete: copy new version script file success")
            // The downloaded file is deleted only after a successful install; after a failed copy
            // it is kept.
            downloadFile.delete()
        } catch (e: Exception) {
            Logger3.logger.e("PendantApiProvider", "restartPendantWithNewScript: ", e)
        }
    }

    /**
     * Requires overlay permission; without it the service is not started and only a warning is
     * logged. On Android O and later the foreground variant is used, and any exception while
     * starting is caught and logged.
     */
    private fun startFloatWindow(endIntent: Intent) {
        try {
            if (!Settings.canDrawOverlays(ContextUtil.getApplication())) {
                Logger3.logger.w("PendantApiProvider", "startFloatWindowService no canDrawOverlays permission")
                return
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(endIntent)
            } else {
                context.startService(endIntent)
            }
        } catch (e: Throwable) {
            Logger3.logger.e("PendantApiProvider", "start service error $e")
        }
    }

    override fun getPendantInfo(): PendantInfo {
        if (pendantHelper == null) {
            pendantHelper = PendantWatcher(ContextUtil.getInitializer(), ContextUtil.getApplication())
        }
        return pendantHelper!!
    }

    /**
     * Ignores its context argument and only sends the do-not-disturb event when the pendant is
     * running.
     */
    override fun initialize(context: Context) {
        if (!isRunning()) {
            return
        }
        Logger3.logger.i("PendantApiProvider", "switchOnNoDisturbMode")
        saveSetting("do_not_disturb_open_event", "")
    }

    /**
     * Wraps id and source in a ChangeRoleCmd and sends its JSON as the role change event.
     */
    override fun sendEvent(id: Int, from: String) {
        Logger3.logger.i("PendantApiProvider", "changRole roleID : $id,from=$from")
        val command = ChangeRoleCmd(id, from)
        val json = Gson().toJson(command)
        saveSetting("chang_role_action_extra", json)
    }

    override fun setVisible(isVisible: Boolean) {
        saveSetting("PENDANT_SET_VISIBLE", isVisible.toString())
    }

    override fun getVersionCode(): Int? {
        // Returns the last saved pendant role id, with any negative value mapped to null.
        val version = SpUtils.getPendantLastSavedRoleId()
        return if (version < 0) null else version
    }

    override fun checkScriptUpdate() {
        val lastCheckTime = PreferenceUtil.getLong("PD_SCRIPT_UPDATE_CHECK_TIME", 0)
        val currentTime = System.currentTimeMillis()

        // 一天的毫秒数
        val oneDayInMills = 24 * 60 * 60 * 1000

        // Example: a failed download stores now minus 23 h, so this difference starts at 23 h and
        // reaches the 24 h limit one hour later. The default of 0 lets the first check through.
        if (currentTime - lastCheckTime < oneDayInMills) {
            Logger3.logger.w("PendantApiProvider", "checkScriptUpdate 距上次检查未满一天 return")
            return
        }

        if (!ProcessUtil.isMainProcess()) {
            Logger3.logger.e("PendantApiProvider", "checkScriptUpdate not main process return")
            return
        }

        // The timestamp is written before the asynchronous check starts, so further calls within a
        // day return early even while this one is still running.
        PreferenceUtil.putLong("PD_SCRIPT_UPDATE_CHECK_TIME", System.currentTimeMillis())

        Logger3.logger.i("PendantApiProvider", "开始检查挂件 js 脚本更新")
        launch(Dispatchers.IO) {
            val pendantPatch =
                PatchHotfixUtil.checkPatchUpdate(2) ?: run {
                    Logger3.logger.w("PendantApiProvider", "checkScriptUpdate no patchInfo")
                    return@launch
                }
            val downloader = PatchHotfixUtil.createDownloader(pendantPatch, "pd.all.js")
            downloader.onSuccess {
                installScript(pendantPatch)
            }.onFailure {
                // 下载失败，稍后再试
                PreferenceUtil.putLong(
                    "PD_SCRIPT_UPDATE_CHECK_TIME",
                    System.currentTimeMillis() - 23 * 60 * 60 * 1000,
                ) // 相当于一小时后再检查
                Logger3.logger.e("PendantApiProvider", "checkScriptUpdate update script failed:", it)
            }.start()
        }
    }

    override fun isRunning(): Boolean {
        val isRunning = ProcessUtil.isPendantRunning(
            ContextUtil.getApplication(),
            SpUtils.isCheckPlocy()
        )
        Logger3.logger.d("PendantApiProvider", " isRunning $isRunning")
        return isRunning
    }

    override fun dispatchEvent(eventId: Int, from: String) {
        saveSetting("EVENT_RESOURCE_UPDATED", eventId.toString())
    }

    /**
     * Returns the stored no-disturb state.
     */
    override fun isSupported(): Boolean {
        val isNoDisturb = SpUtils.isNoDisturbState()
        Logger3.logger.i("PendantApiProvider", "getPendantNoDisturbState: $isNoDisturb")
        return isNoDisturb
    }

    /**
     * The ping-limit timestamp is reset only when the option asks for it, and the pendant is
     * marked enabled only for user launches; both happen on either start path.
     */
    override fun startPendant(context: Context, startBy: String, option: StartPendantOption) {
        Logger3.logger.i("PendantApiProvider", "start() called with: context = $context, startBy = $startBy, option = $option")
        if (option.updatePingLimitTs) {
            SpUtils.setPingLimitedStartTime(System.currentTimeMillis())
        }

        Logger3.logger.i("PendantApiProvider", "start byUser=${option.isLaunchByUser}")
        // A stopped pendant is started through the service with the option as JSON; a running one
        // gets the same JSON as a CMD_START_PENDANT event.
        when (isRunning()) {
            false -> Intent(context, FloatWindowsService::class.java)
                .apply {
                    val json = Gson().toJson(option)
                    putExtra("cmd_start", json)
                }
                .run {
                    // 会在FloatWinSvc中处理cmd_start转发的指令
                    startFloatWindow(this)
                }

            true -> {
                val json = Gson().toJson(option)
                saveSetting("CMD_START_PENDANT", json)
            }
        }
        if (option.isLaunchByUser) {
            SpUtils.setPendantEnabled(true)
        }
    }

    /**
     * Delivery depends on the calling process: inside the "pendant" process the event goes
     * straight onto EventBus. Elsewhere, if the pendant runs, the event travels as the "event"
     * extra of a service start, which the service reposts to EventBus. A failed start falls back
     * to SendEventHelper, and when the pendant is not running the event is dropped after a debug
     * log.
     */
    override fun saveSetting(eventId: String, dataJson: String) {
        val event = EventActionBean().apply {
            eventFlag = eventId
            jsonData = dataJson
        }

        if (ContextUtil.getInitializer().getProcessName() == "pendant") {
            EventBus.getDefault().post(event)
            return
        }

        if (ProcessUtil.isPendantRunning(context, true)) {
            try {
                val serviceIntent = Intent(ContextUtil.getApplication(), FloatWindowsService::class.java)
                serviceIntent.putExtra("event", event)
                context.startService(serviceIntent)

                Logger3.logger.i("PendantApiProvider", "sendEvent: eventId=$eventId, data=$dataJson sent.")
            } catch (e: Throwable) {
                Logger3.logger.w("PendantApiProvider", "sendEvent $e")
                SendEventHelper.sendEventToPendant(event)
            }
        } else {
            Logger3.logger.d("PendantApiProvider", "sendEvent: pendant not running")
        }
    }

    /**
     * Only acts when the pendant is running. It clears the no-disturb state, disables the pendant
     * only for user stops, and sends CMD_STOP_PENDANT with the option JSON through SendEventHelper
     * instead of saveSetting.
     */
    override fun stopPendant(from: String, option: StopPendantOption) {
        if (
            !ProcessUtil.isPendantRunning(
                ContextUtil.getApplication(),
                SpUtils.isCheckPlocy(),
            )
        ) {
            Logger3.logger.w("PendantApiProvider", "stop: not running or cta not agreed.")
            return
        }
        Logger3.logger.i("PendantApiProvider", "stop() called with: from = $from, option = $option")
        SpUtils.setNoDisturbState(false)
        if (option.byUser) {
            SpUtils.setPendantEnabled(false)
        }

        EventActionBean().apply {
            eventFlag = "CMD_STOP_PENDANT"
            jsonData = Gson().toJson(option)
            SendEventHelper.sendProcessEventData(context, this)
        }
    }
}
