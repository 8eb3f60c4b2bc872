/*
 * Controls the pendant process from any process of the app. Requests become events: inside the
 * "pendant" process they are posted on EventHub, and elsewhere they are delivered to
 * FloatWindowsService as an Intent extra, but only while the pendant is running. start() launches
 * that service when the pendant is not running, and otherwise sends a start event.
 * checkScriptUpdate() runs at most once a day and only in the main process. It downloads a new
 * pd.all.js, and onPatchDownloaded() moves it into internal storage and asks the service to
 * restart its controller. init() must run first, because context is lateinit and is read by
 * sendEvent, stop and the update path.
 */
package com.misadex.ipspace.pd

import android.content.Context
import android.content.Intent
import android.os.Build
import android.provider.Settings
import com.google.gson.Gson
import com.wx.desktop.api.pendant.IPendantApiProvider
import com.wx.desktop.api.pendant.StartPendantOption
import com.wx.desktop.common.bean.ChangeRoleCmd
import com.wx.desktop.common.hotfix.PatchHotfixUtil
import com.wx.desktop.common.util.PingLimitUtil
import com.wx.desktop.common.util.SpUtils
import com.wx.desktop.core.bean.EventActionBean
import com.wx.desktop.core.httpapi.response.HotfixPatchInfo
import com.wx.desktop.core.util.ContextUtil
import eventhub.EventHub
import java.io.File
import java.io.IOException
import kotlin.coroutines.CoroutineContext
import kotlin.io.copyTo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers
import logging.AppLogger
import pendantapi.PendantHandler
import pendantapi.StopPendantOption
import pendantimpl.PendantHandlerImpl
import app.datastore.SendEventHelper
import app.datastore.PreferenceUtil
import app.util.FileUtils
import app.util.ProcessUtil

@Suppress("Unused")
class PendantApiProvider : IPendantApiProvider, CoroutineScope {

    /**
     * MainScope gives a Main-dispatcher context, so launch() runs there unless a dispatcher is
     * passed, as checkScriptUpdate does with Dispatchers.IO.
     */
    override val coroutineContext: CoroutineContext = MainScope().coroutineContext
    private lateinit var context: Context
    /**
     * Created on the first getPendantHandler() call and reused after that.
     */
    private var pendantHandler: PendantHandlerImpl? = null

    override fun init(context: Context) {
        this.context = context
    }

    override fun getPendantHandler(): PendantHandler {
        if (pendantHandler == null) {
            pendantHandler = PendantHandlerImpl(ContextUtil.getApp(), ContextUtil.getContext())
        }
        return pendantHandler!!
    }

    override fun isRunning(): Boolean {
        val isRun =
            ProcessUtil.isPendantRunning(ContextUtil.getContext(), SpUtils.isCheckPlocy())

        AppLogger.logger.d("PendantApiProvider", " isRunning $isRun")
        return isRun
    }

    override fun changeRole(changeRoleId: Int, from: String) {
        AppLogger.logger.i("PendantApiProvider", "changRole roleID : $changeRoleId,from=$from")
        val data = Gson().toJson(ChangeRoleCmd(changeRoleId, from))
        sendEvent("chang_role_action_extra", data)
    }

    override fun sendEvent(eventId: String, dataJson: String) {
        val eventActionBean = EventActionBean()
        eventActionBean.eventFlag = eventId
        eventActionBean.jsonData = dataJson
        // In the pendant process itself the event is posted directly, with no running check and no
        // Intent.
        if (ContextUtil.getApp().getProcessName() == "pendant") { //浮窗进程
            EventHub.getDefault().post(eventActionBean)
        } else {
            // Here the running check passes true instead of SpUtils.isCheckPlocy(). Events sent
            // while the pendant is stopped are dropped after logging.
            if (ProcessUtil.isPendantRunning(context, true)) {
                kotlin.runCatching {
                    val intent = Intent(ContextUtil.getContext(), FloatWindowsService::class.java)
                    intent.putExtra("event", eventActionBean)
                    context.startService(intent)
                    AppLogger.logger.i("PendantApiProvider", "sendEvent: eventId=$eventId, data=$dataJson sent.")
                }.onFailure {
                    AppLogger.logger.w("PendantApiProvider","sendEvent $it")
                    SendEventHelper.sendEventBus(eventActionBean)
                }
            } else {
                AppLogger.logger.d("PendantApiProvider", "sendEvent: pendant not running")
            }
        }
    }

    override fun setPendantVisible(visible: Boolean) {
        sendEvent("PENDANT_SET_VISIBLE", visible.toString() )
    }

    override fun switchOnNoDisturbMode(context:Context) {
        // Silently does nothing when the pendant is not running, so the no-disturb event is never
        // queued for later.
        if (!isRunning()) {
            return
        }
        AppLogger.logger.i("PendantApiProvider", "switchOnNoDisturbMode")
        sendEvent("do_not_disturb_open_event","")
    }

    override fun checkScriptUpdate() {
        // True when less than 24 * 3600 * 1000 = 86,400,000 ms have passed since the stored time.
        // For example, a last check 3 hours ago gives true and returns early. A stored 0 (never
        // checked) gives false.
        val thirtyDays = System.currentTimeMillis() - PreferenceUtil.getLong("PD_SCRIPT_UPDATE_CHECK_TIME", 0L) < 24 * 3600 * 1000

        if (thirtyDays) {
            AppLogger.logger.w("PendantApiProvider", "checkScriptUpdate 距上次检查未满一天 return")
            return
        }

        // This check comes before the timestamp write, so a call from another process does not use
        // up the day's check.
        if (!ProcessUtil.isMainProcess()) {
            AppLogger.logger.e("PendantApiProvider", "checkScriptUpdate not main process return")
            return
        }

        // The time is stored before the fetch, so a failed fetch or download still waits a full
        // day before retrying.
        PreferenceUtil.putLong("PD_SCRIPT_UPDATE_CHECK_TIME", System.currentTimeMillis())
        AppLogger.logger.i("PendantApiProvider", "开始检查挂件 js 脚本更新")

        launch(Dispatchers.IO) {
            val hotFiPatchInfo = PatchHotfixUtil.fetchPatchInfo(
                2
            )

            if (hotFiPatchInfo == null) {
                AppLogger.logger.w("PendantApiProvider", "checkScriptUpdate no patchInfo")
                return@launch
            }
            PatchHotfixUtil.downloadPatch(
                hotFiPatchInfo,
                "pd.all.js"
            ).onSuccess {
                // Runs only when downloadPatch reports success for "pd.all.js".
                onPatchDownloaded(hotFiPatchInfo)
            }.onFail {
                AppLogger.logger.e("PendantApiProvider", "checkScriptUpdate update script failed: $it")
            }.start()
        }
    }

    private fun onPatchDownloaded(info: HotfixPatchInfo) {
        // getExternalFilesDir can return null when external storage is unavailable; the update is
        // then skipped without logging.
        val outerFile = context.getExternalFilesDir(null) ?: return
        val outer = File(outerFile.path, "pd.all.js")
        if (!outer.exists()) {
            AppLogger.logger.d("PendantApiProvider","downloadComplete: no new version script file.")
            return
        }
        try {
            val hashMd5 = FileUtils.getFileMd5(outer)
            if (hashMd5 == null) {
                AppLogger.logger.e("PendantApiProvider","restartPendantWithNewScript: md5 failed.")
                return
            }
            AppLogger.logger.i("PendantApiProvider","downloadComplete: pd hash=$hashMd5")
            // The hash is stored before the copy, and the catch below removes it if installing the
            // file fails.
            PreferenceUtil.putString("LATEST_PD_FILE_MD5", hashMd5)
            val innerScript = File(
                context.filesDir,
                "pd.all.js"
            )
            val tmpScript = File(
                context.filesDir,
                "pd.all.js.tmp"
            )
            try {
                // The copy goes to a temp file first, so a failed copy leaves the current inner
                // script untouched. Only the delete and rename below replace it.
                outer.copyTo(tmpScript, overwrite = true)
                if (innerScript.exists()) {
                    innerScript.delete()
                }
                if (!tmpScript.renameTo(innerScript)) {
                    throw IOException("rename script file failed.")
                }
                // The version is recorded only after the rename succeeded, so it matches the
                // installed file.
                PreferenceUtil.putLong("PENDANT_SCRIPT_VERSION", info.scriptVersion)
                val intent = Intent(context, FloatWindowsService::class.java)
                intent.action = "param_cmd_restart_controller"
                // Asks the running service to restart its controller so the new script is used.
                context.startService(intent)
            } catch (e: Exception) {
                AppLogger.logger.e("PendantApiProvider","downloadComplete: copy file failed.", e)
                AppLogger.issueReporter.trackIssue("copy PD_SCRIPT file failed. ${e.message}")
                // Clearing the hash keeps it from describing a script that was never installed.
                // The external file is not deleted on this path.
                PreferenceUtil.remove("LATEST_PD_FILE_MD5")
                try {
                    if (tmpScript.exists()) {
                        tmpScript.delete()
                    }
                } catch (ignored: Exception) {
                }
                return
            }
            AppLogger.logger.i("PendantApiProvider","downloadComplete: copy new version script file success")
            // The external download is removed only after a successful install.
            outer.delete()
        } catch (e: Exception) {
            // Catches failures from the MD5 step and the logging around it, which the inner try
            // does not cover.
            AppLogger.logger.e("PendantApiProvider","restartPendantWithNewScript: ", e)
        }
    }

    override fun stop(from: String, option: StopPendantOption) {
        // Stopping a pendant that is not running, or not allowed by the policy check, is a no-op
        // and leaves the stored flags unchanged.
        if (!ProcessUtil.isPendantRunning(ContextUtil.getContext(), SpUtils.isCheckPlocy())) {
            AppLogger.logger.w("PendantApiProvider", "stop: not running or cta not agreed.")
            return
        }
        AppLogger.logger.i("PendantApiProvider","stop stopLovers=${option.stopLovers}")
        // Flags are cleared before the stop event is sent. The started-by-user flag is cleared
        // only for user-initiated stops.
        SpUtils.setPendantStarted(false)
        if (option.stopByUser) {
            SpUtils.setPendantStartedByUser(false)
        }
        val eventBean = EventActionBean()
        eventBean.eventFlag = "CMD_STOP_PENDANT"
        eventBean.jsonData = Gson().toJson(option)
        // The whole option is sent as JSON so the receiver can read its fields, such as
        // stopLovers.
        SendEventHelper.sendProcessEventData(context, eventBean)
    }

    override fun isPendantActive(): Boolean {
        // Active means both the process is running and the pendant is enabled in preferences.
        if (!ProcessUtil.isPendantRunning(ContextUtil.getContext(), true) ||
            !SpUtils.isPendantEnabled()
        ) {
            return false
        }
        return true
    }

    override fun start(context: Context, startBy: String, option: StartPendantOption) {
        AppLogger.logger.i("PendantApiProvider", "start() called with: context = $context, startBy = $startBy, option = $option")
        if (option.updatePingLimitTs) {
            PingLimitUtil.updatePingLimitTs("PendantApiProviderstart | $startBy")
        }
        AppLogger.logger.i("PendantApiProvider","start byUser=${option.isLaunchByUser}")
        // A cold start passes the option as the "cmd_start" extra. An already running pendant gets
        // the same JSON as a CMD_START_PENDANT event instead.
        if (!isRunning()) {
            val intent = Intent(context, FloatWindowsService::class.java)
            intent.putExtra("cmd_start", Gson().toJson(option))
            startServiceSafely(intent)
        } else {
            val jsonStr = Gson().toJson(option)
            sendEvent("CMD_START_PENDANT", jsonStr)
        }

        // Set even when startServiceSafely skipped the start for lack of overlay permission.
        if (option.isLaunchByUser) {
            SpUtils.setPendantStartedByUser(true)
        }
    }

    override fun onResourceUpdated(resourceId: Int, from: String) {
        // The id is sent as its decimal string, for example 42 becomes "42".
        sendEvent("EVENT_RESOURCE_UPDATED", resourceId.toString())
    }

    private fun startServiceSafely(intent: Intent) {
        runCatching {
            // Without overlay permission the service is not started. return@startServiceSafely
            // leaves the whole function, which works because runCatching is inline.
            if (!Settings.canDrawOverlays(ContextUtil.getContext())) {
                AppLogger.logger.w("PendantApiProvider", "startFloatWindowService no canDrawOverlays permission")
                return@startServiceSafely
            }

            // On API 26 and above, startForegroundService is used so the service can be started
            // from the background.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent)
            } else {
                context.startService(intent)
            }
        }.onFailure {
            AppLogger.logger.e("PendantApiProvider", "start service error $it")
        }
    }


    override fun getPendantNoDisturbState(): Boolean {
        val isDisturb = SpUtils.isNoDisturbState()
        AppLogger.logger.i("PendantApiProvider","getPendantNoDisturbState: $isDisturb")
        return isDisturb
    }
}
