/*
 * Turns EventBus commands and service callbacks into the lifecycle of a single PendantController:
 * starting, stopping, restarting, changing role, toggling visibility and attaching an inspection
 * tool. A start runs in order through startPendantWith, loadAccountAndInitUserPref, startPendants,
 * recreate and onPendantCreated inside the service scope. recreate and onPendantRestartFinish
 * share the pendantRestarting flag and pendingLaunchOption, so only one rebuild runs at a time and
 * the latest differing role request is replayed afterwards. updateDisplayProperty debounces
 * display changes through updateJob before they are applied. The instance registers itself on
 * EventBus in init, so onDestroy must be called to unregister it and tear down the controller.
 */
package com.misadex.ipspace.pd.controller

import android.content.Context
import android.content.res.Configuration
import android.view.View
import app.pendant.PendantUtil
import app.pendant.SendEventUtil
import com.misadex.ipspace.pd.FloatWindowsService
import com.misadex.ipspace.pd.controller.appswitch.AppSwitchHandler
import com.misadex.ipspace.pd.controller.appswitch.AppSwitchWhiteList
import com.misadex.ipspace.pd.model.CommonPendantPref
import com.google.gson.Gson
import com.wx.desktop.api.pendant.StartPendantOption
import com.wx.desktop.common.bean.ChangeRoleCmd
import com.wx.desktop.common.util.BatteryHelper
import com.wx.desktop.common.util.SpUtils
import com.wx.desktop.core.app.data.model.UserInfo
import com.wx.desktop.core.bean.EventActionBean
import com.wx.desktop.core.httpapi.model.PingResponse
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import pendant.StopPendantOption
import logging.Diagnostics.issueReporter
import logging.Diagnostics.logger
import user.data.MmkvUserRepository
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.ThreadMode

class PendantManager(
    private val context: Context,
    private val service: FloatWindowsService
) {
    /**
     * Cached once by loadAccountAndInitUserPref; while it is non-null, later calls skip reading
     * the user repository again.
     */
    private var userInfo: UserInfo? = null
    /**
     * Set only after a non-zero account id was found; it also keys commonPref.
     */
    private var accountId: Long? = null

    companion object {
        private const val TAG = "PendantManager"
    }

    /**
     * Written only by onWallpaperVisibleChange in this class.
     */
    private var wallpaperVisible: Boolean = false

    /**
     * The pending display update; each new updateDisplayProperty call cancels it so only the
     * latest metrics get applied.
     */
    private var updateJob: Job? = null

    /**
     * Last recorded display metrics; screenWidthDp of 0 means no baseline has been recorded yet.
     */
    private var orientation: Int = 0
    private var densityDpi: Int = 0
    private var screenWidthDp: Int = 0
    private var screenHeightDp: Int = 0

    /**
     * lateinit: reading it before onPingResponse has run throws
     * UninitializedPropertyAccessException.
     */
    lateinit var pingResponse: PingResponse

    // 当前启用的挂件控制器
    @JvmField
    var pendantController: PendantController? = null
    /**
     * Assigned only in loadAccountAndInitUserPref once a valid account id exists;
     * getCommonPrefValue throws until then.
     */
    lateinit var commonPref: CommonPendantPref
    @JvmField
    var appSwitchHandler: AppSwitchHandler? = null
    /**
     * True from the moment recreate claims a rebuild until onPendantRestartFinish clears it;
     * recreate calls arriving in between are queued or dropped.
     */
    private val pendantRestarting = AtomicBoolean(false)

    /**
     * A role request that arrived while a rebuild was running; onPendantRestartFinish replays it
     * and a successful recreate clears it.
     */
    private var pendingLaunchOption: RoleLaunchOption? = null
    /**
     * Last positive role id that recreate started without throwing; stays 0 until then, so any
     * positive request while restarting counts as different.
     */
    private var currentRoleId: Int = 0

    /**
     * Instance created by reflection in startInspectTool; null means no tool is running, which
     * makes start and stop idempotent.
     */
    private var inspectTool: Any? = null

    /**
     * Both scopes come from the service, so their coroutines end with the service rather than with
     * this manager.
     */
    @JvmField
    val coroutineScope: CoroutineScope = service.serviceScope
    @JvmField
    val backgroundScope: CoroutineScope = service.backgroundScope

    init {
        // Registration happens on construction; without the matching unregister in onDestroy the
        // bus would keep delivering events to this instance.
        EventBus.getDefault().register(this)
    }

    /**
     * Delivered on the main thread. Unknown flags fall through the when and are ignored, and any
     * throwable is reported here instead of escaping into EventBus delivery.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventActionBean) {
        try {
            when (event.eventFlag) {
                "EVENT_ON_LOGOUT" -> onLogoutEvent()
                "EVENT_WALLPAPER_VISIBLE_CHANGE" -> onWallpaperVisibleChange(event)
                "CMD_RESTART_PENDANT" -> onRestartCmd(event)
                "CMD_START_PENDANT" -> onStartPendantCmd(event.jsonData)
                "CMD_STOP_PENDANT" -> onStopPendantCmd(event)
                "PENDANT_SET_VISIBLE" -> setPendantVisible(event.jsonData)
                "CMD_INSPECT_DATA" -> onInspectCmd(event)
                "chang_role_action_extra" -> onChangeRole(event)
            }
        } catch (e: Throwable) {
            issueReporter.reportWithThrowable("PendantManager onEvent error", e)
        }
    }

    private fun onInspectCmd(event: EventActionBean) {
        // Substring check, so any payload containing "true" starts the tool and everything else
        // stops it.
        if (event.jsonData.contains("true")) {
            startInspectTool()
        } else {
            stopInspectTool()
        }
    }

    private fun onLogoutEvent() {
        logger.info(TAG, "onLogoutEvent stop all pendant and STOP service.")
        // The disabled flag is persisted synchronously, before the asynchronous stop begins.
        SpUtils.setPendantEnabled(false)
        coroutineScope.launch {
            // Running both calls in one coroutine means stopSelf is requested only after the
            // controller has been destroyed.
            stopByType(true)
            service.stopSelf()
        }
    }

    private suspend fun onPendantCreated(cmdOption: StartPendantOption) {
        // Created once on first start; onPingResponse may later replace it.
        if (appSwitchHandler == null) {
            appSwitchHandler = AppSwitchHandler.createAndRegister(context, this)
        }

        // Only user launches are merged into the saved launch option; a failure is reported but
        // does not undo the created pendant.
        if (cmdOption.isLaunchByUser) {
            runCatching {
                updatePendantLaunchOption(cmdOption)
            }.onFailure {
                issueReporter.reportWithThrowable("onPendantCreated: updatePendantLaunchOption", it)
            }
        }
    }

    private fun onRestartCmd(it: EventActionBean) {
        logger.info(TAG, "onRestart  event=$it, 关闭免打扰")
        // The no-disturb state is written before parsing, so it is stored even when the command
        // json is rejected below.
        SpUtils.setNoDisturbState(true)
        var cmd: ChangeRoleCmd? = null

        // jsonData is parsed only when eventData is present; a parse failure aborts the whole
        // restart, while a missing eventData leaves cmd null so the saved role is used.
        if (it.eventData != null) {
            try {
                cmd = Gson().fromJson(it.jsonData, ChangeRoleCmd::class.java)
                logger.info(TAG, "onRestart cmd roleId =" + cmd.roleID)
            } catch (e: Exception) {
                logger.error(TAG, "onRestart jsonData=" + it.jsonData, e)
                return
            }
        }
        service.serviceScope.launch {
            runCatching {
                // With a controller whose view still exists nothing is recreated. Otherwise, e.g.
                // cmd.roleID 5 saves 5 and recreates with it, while roleID 0 or no cmd recreates
                // with SpUtils.getRoleId().
                pendantController?.let { myPendant ->
                    val hasPendant =
                        myPendant.viewManager?.spineViewManager?.hasPendantView() == true
                    logger.info(TAG, "onRestart 挂件窗体存在 ：" + hasPendant)
                    if (!hasPendant) {
                        if (cmd != null && cmd.roleID > 0) {
                            logger.info(TAG, "onRestart RoleChange initWithRoleId: " + cmd.roleID)
                            SpUtils.setRoleId(cmd.roleID)
                            recreate(RoleLaunchOption.create(cmd.roleID))
                        } else {
                            logger.info(TAG, "onRestart init with saved roleId.")
                            recreate(RoleLaunchOption.create(SpUtils.getRoleId()))
                        }
                    }
                } ?: run {
                    if (cmd != null && cmd.roleID > 0) {
                        logger.info(TAG, "onRestart RoleChange initWithRoleId: " + cmd.roleID)
                        SpUtils.setRoleId(cmd.roleID)
                        recreate(RoleLaunchOption.create(cmd.roleID))
                    } else {
                        logger.info(TAG, "onRestart init with saved roleId.")
                        recreate(RoleLaunchOption.create(SpUtils.getRoleId()))
                    }
                }
            }.onFailure {
                logger.error(TAG, "onRestartCmd: ", it)
            }
        }
    }

    private fun onStartPendantCmd(jsonData: String?) {
        logger.info(TAG, "onStartPendantCmd() called with: jsonData = $jsonData")
        // Null payloads are rejected up front; Gson errors and anything startPendantWith throws
        // synchronously are caught and logged.
        if (jsonData == null) {
            logger.error(TAG, "onReceiveStartCmd: invalid param null")
            return
        }

        runCatching {
            val option = Gson().fromJson(jsonData, StartPendantOption::class.java)
            startPendantWith(option)
        }.onFailure {
            logger.error(TAG, "onReceiveStartCmd: ", it)
        }
    }

    private fun onStopPendantCmd(it: EventActionBean) {
        logger.info(TAG, "onStopPendantCmd() called with: event = " + it.jsonData)
        runCatching {
            // The stop runs in a launched coroutine while stopSelf is requested in this call
            // without waiting for it; a parse failure skips both.
            val option = Gson().fromJson(it.jsonData, StopPendantOption::class.java)
            coroutineScope.launch {
                stopByType(option.byUser)
            }
            service.stopSelf()
        }.onFailure {
            logger.error(TAG, "onStopPendantCmd: ", it)
        }
    }

    private fun onWallpaperVisibleChange(it: EventActionBean) {
        logger.debug(TAG, "onWallpaperVisibleChange: " + it.jsonData)
        // parseBoolean is true only for a case-insensitive "true"; null or any other text gives
        // false.
        val visible = java.lang.Boolean.parseBoolean(it.jsonData)
        this.wallpaperVisible = visible
    }

    private fun setPendantVisible(paramJson: String?) {
        // toBoolean below also accepts only a case-insensitive "true", so any other non-empty text
        // hides the view with GONE.
        if (paramJson.isNullOrEmpty()) {
            logger.warn(TAG, "setPendantVisible: invalid param empty")
            return
        }

        runCatching {
            val visible = paramJson.toBoolean()
            // If any link of the chain is null, the warning branch runs instead.
            pendantController?.viewManager?.spineViewManager?.pendantView?.setVisibility(
                if (visible) View.VISIBLE else View.GONE,
                "PENDANT_SET_VISIBLE"
            ) ?: run {
                logger.warn(TAG, "setPendantVisible: my pendant not running?")
            }
        }.onFailure {
            logger.error(TAG, "setPendantVisible: ", it)
        }
    }

    private suspend fun startPendants(cmdOption: StartPendantOption) {
        logger.info(TAG, "startPendants: " + cmdOption)
        // Only starts when no controller exists. An explicit roleId is stored as both current and
        // last-saved role; without one the saved role is reused and copied to last-saved.
        if (pendantController == null) {
            val roleId: Int
            val cmdRoleId = cmdOption.roleId
            if (cmdRoleId != null) {
                logger.info(TAG, "startPendants: MINE set roleId=" + cmdRoleId)
                SpUtils.setPendantLastSavedRoleId(cmdRoleId)
                SpUtils.setRoleId(cmdRoleId)
                roleId = cmdRoleId
            } else {
                roleId = SpUtils.getRoleId()
                logger.info(TAG, "startPendants: MINE roleId:$roleId")
                SpUtils.setPendantLastSavedRoleId(roleId)
            }
            recreate(RoleLaunchOption.create(roleId))
        } else {
            logger.warn(TAG, "execCmdStartPendant: my pendant is running.")
        }
    }

    private suspend fun stopByType(disableNoDisturb: Boolean) {
        logger.info(TAG, "stopByType() called with: disable = $disableNoDisturb")

        // destroy(true) runs before the reference is dropped; the parameter is only logged.
        pendantController?.destroy(true)
        pendantController = null
    }

    private suspend fun updatePendantLaunchOption(launchOption: StartPendantOption) {
        // Runs on the IO dispatcher. disableNoDisturb is sticky: saved false with new true gives
        // true, saved true with new false stays true, and no saved value starts from
        // StartPendantOption(false, false).
        withContext(Dispatchers.IO) {
            val old = SpUtils.getPendantLaunchOption()
            val current: StartPendantOption = old?.let {
                Gson().fromJson(old, StartPendantOption::class.java)
            } ?: StartPendantOption(false, false)

            current.disableNoDisturb =
                current.disableNoDisturb || launchOption.disableNoDisturb
            logger.info(TAG, "updatePendantLaunchOption: UPDATED=$current")
            SpUtils.setPendantLaunchOption(current)
        }
    }

    private fun changeRole(cmd: ChangeRoleCmd) {
        // Requires a running controller and a positive role id. Role data is reset before the new
        // id is stored, and the controller restarts in place, so pendantRestarting is not
        // involved.
        if (pendantController == null) {
            logger.error(TAG, "changeMyPendantRole: not exist")
            return
        }

        if (cmd.roleID <= 0) {
            issueReporter.report("changeMyPendantRole: 无效角色id")
            return
        }

        logger.info(
            TAG,
            "onChangeRole new roleId=" + cmd.roleID + " from=" + cmd.from
        )
        PendantUtil.resetRoleData()
        SpUtils.setRoleId(cmd.roleID)
        pendantController!!.restartWithNewRoleId(cmd.roleID)
    }

    private suspend fun loadAccountAndInitUserPref() {
        withContext(Dispatchers.IO) {
            if (userInfo != null) {
                return@withContext
            }

            userInfo = MmkvUserRepository().currentUserOrNull
            logger.info(TAG, "loadAccountAndInitUserPref accountId=" + userInfo?.accountID)

            val userAccId = userInfo?.accountID
            // A null or zero account id stops the service and returns, leaving accountId and
            // commonPref unset.
            if (userAccId == null || userAccId == 0L) {
                logger.error(
                    TAG,
                    "loadAccountAndInitUserPref: 停止挂件没有ACCOUNT ID，未登录？"
                )
                issueReporter.report("Error NO ACCOUNT ID: " + userInfo?.accountID)
                service.stopSelf()
                return@withContext
            }

            accountId = userAccId
            // Preferences are keyed by the account id rendered as a string.
            commonPref = CommonPendantPref(context, accountId.toString())
        }
    }

    private fun onChangeRole(it: EventActionBean) {
        logger.info(TAG, "onChangeRole() called with: event = " + it)

        val cmd: ChangeRoleCmd
        try {
            // Any parse error is reported and the role change is skipped.
            cmd = Gson().fromJson(it.jsonData, ChangeRoleCmd::class.java)
        } catch (e: Throwable) {
            issueReporter.report("onChangeRole invalid json " + it.jsonData)
            return
        }

        changeRole(cmd)
    }

    private fun onDisplayPropertyChanged(
        newOrientation: Int,
        newDensityDpi: Int,
        newScrWidthDp: Int,
        newScrHeightDp: Int
    ) {
        logger.info(
            TAG,
            "onDisplayPropertyChanged() called with: newOrientation = $newOrientation"
                    + ", newDensityDpi = " + newDensityDpi + ", size = " + newScrWidthDp + " x " + newScrHeightDp
        )

        // An orientation change only switches mode: landscape goes to the widget, any other value
        // resumes portrait. Same orientation, meaning only size or density changed, does a full
        // controller restart. The fields are updated afterwards so the next comparison uses these
        // values.
        if (this.orientation != newOrientation) {
            logger.debug(TAG, "onDisplayPropertyChanged: orientation changed.")
            if (newOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                onEnterLandscapeMode()
            } else {
                onEnterPortraitMode()
            }
        } else {
            logger.debug(TAG, "onDisplayPropertyChanged: screen size & dp changed. restart pendant")
            pendantController?.restart()
        }

        this.orientation = newOrientation
        this.densityDpi = newDensityDpi
        this.screenWidthDp = newScrWidthDp
        this.screenHeightDp = newScrHeightDp
    }

    private fun onEnterLandscapeMode() {
        logger.info(TAG, "onEnterLandscapeMode() called")
        pendantController?.viewManager?.spineWidget?.onEnterLandscapeMode()
    }

    private fun onEnterPortraitMode() {
        logger.info(TAG, "onEnterPortraitMode() called")
        pendantController?.viewManager?.let {
            coroutineScope.launch {
                // Resumption runs in coroutineScope with a fixed package name and reason string.
                it.spineViewManager?.resumePendantView("com.android.launcher", "onEnterPortraitMode")
            }
        }
    }

    fun resetSpineView() {
        pendantController?.viewManager?.spineViewManager?.dockToNearScreenSide()
    }

    /**
     * Clearing the flag first lets the replayed recreate pass its guard; recreate clears
     * pendingLaunchOption on success, which ends the replay.
     */
    fun onPendantRestartFinish() {
        logger.info(TAG, "挂件启动完成 onPendantRestartFinish called")
        pendantRestarting.set(false)
        if (pendingLaunchOption != null) {
            logger.info(TAG, "pendingLaunchOption不为空, 再次重新创建挂件")
            service.serviceScope.launch {
                recreate(pendingLaunchOption!!)
            }
        }
    }

    /**
     * Any unrecoverable controller error stops the whole service.
     */
    fun onPendantUnrecoverableError(pendantController: PendantController, e: Throwable) {
        logger.info(TAG, "onPendantUnrecoverableError: mine? =" + pendantController.isMineMode())
        logger.info(TAG, "onPendantUnrecoverableError: stop process")
        service.stopSelf()
    }

    suspend fun recreate(roleInfo: RoleLaunchOption) {
        logger.info(TAG, "recreate: MINE 我的挂件")
        // getAndSet makes the check-and-claim atomic, so only one rebuild proceeds. For example,
        // with currentRoleId 3 a request for 3 is dropped, while a request for 7 is queued and
        // overwrites any earlier queued option.
        if (pendantRestarting.getAndSet(true)) {
            logger.warn(TAG, "recreate:  myPendantRestarting...IGNORED!!")
            val newRoleId = roleInfo.roleId
            if (newRoleId != null && newRoleId > 0 && newRoleId != currentRoleId) {
                pendingLaunchOption = roleInfo
            }
            return
        }

        try {
            // The old controller is destroyed before its replacement is created. On success the
            // flag stays set until onPendantRestartFinish is called.
            pendantController?.destroy()
            pendantController = PendantController(context, this)
            pendantController!!.start(roleInfo)
            roleInfo.roleId?.let {
                if (it > 0) {
                    currentRoleId = it
                }
            }
            pendingLaunchOption = null
        } catch (e: Throwable) {
            logger.error(TAG, "recreate: error", e)
            // The option is dropped if it is the one being replayed, so the call below does not
            // retry the same failing role; the call then releases the flag.
            if (pendingLaunchOption === roleInfo) pendingLaunchOption = null
            onPendantRestartFinish()
        }
    }

    fun getContext(): Context {
        return context
    }

    fun getService(): FloatWindowsService {
        return service
    }

    /**
     * Blocks the calling thread until block has run in the scope's context.
     */
    fun runMainBlocking(block: () -> Unit) {
        runBlocking(coroutineScope.coroutineContext) {
            block()
        }
    }

    /**
     * Returns the launched Job so callers can wait for or cancel the view change.
     */
    fun applyViewChanges(block: () -> Unit) = coroutineScope.launch {
        block()
    }

    fun onForegroundPackage(pkg: String) {
        pendantController?.viewManager?.spineViewManager?.onEnterApp(pkg)
    }

    fun onPackageEvent(pkg: String, eventFlag: String) {
    }

    fun onPackageStopped(pkg: String) {
    }

    fun getCommonPrefValue(): CommonPendantPref {
        return commonPref
    }

    fun getUserInfo(): UserInfo? {
        return userInfo
    }

    fun getPendingLaunchOption(): RoleLaunchOption? {
        return pendingLaunchOption
    }

    /**
     * Toggles whether the float window is shown over the lock screen.
     */
    fun setPendantInteractive(value: Boolean) {
        pendantController?.viewManager?.floatWindowManager?.setShowWhenLocked(value)
    }

    /**
     * Battery info is refreshed and USER_PRESENT is sent only when a pendant view currently
     * exists.
     */
    fun onUserPresent() {
        pendantController?.let {
            if (it.viewManager?.spineViewManager?.hasPendantView() == true) {
                BatteryHelper.getInstance().refreshBatteryInfo(context)
                SendEventUtil.sendEventWithJson(TAG, "USER_PRESENT")
            }
        }
    }

    /**
     * The response is stored and forwarded. A whitelist match unregisters the current handler and
     * registers a fresh one.
     */
    fun onPingResponse(response: PingResponse, pingType: String) {
        this.pingResponse = response
        pendantController?.sendPingResponse(response, pingType)

        if (AppSwitchWhiteList.isWhiteList(response.whiteListPkg)) {
            appSwitchHandler?.unRegister(context)
            appSwitchHandler = AppSwitchHandler.createAndRegister(context, this)
        }
    }

    fun onReceivePlayRandomAnim() {
        service.serviceScope.launch {
            runCatching {
                pendantController?.let {
                    it.viewManager?.spineViewManager?.notifyPendantClick()
                } ?: run {
                    logger.error(TAG, "onReceivePlayRandomAnim my pendant not exist.")
                }
            }.onFailure {
                logger.error(TAG, "onReceivePlayRandomAnim: ", it)
            }
        }
    }

    fun startInspectTool() {
        // Idempotent and requires a controller. The tool class is loaded by name and created with
        // its no-arg constructor, then given the controller and context before the switch is
        // persisted. Reflection failures are logged as warnings.
        if (inspectTool != null) {
            return
        }

        if (pendantController != null) {
            runCatching {
                val toolsClass =
                    Class.forName("com.misadex.ipspace.pd.test.PendantInspectTool")
                inspectTool = toolsClass.newInstance()
                val setMyPendantControllerMd = toolsClass.getDeclaredMethod("setMyPendantController", PendantController::class.java)
                val createMd = toolsClass.getDeclaredMethod("create", Context::class.java)
                pendantController?.let {
                    setMyPendantControllerMd.invoke(inspectTool, it)
                }
                createMd.invoke(inspectTool, context)
                SpUtils.setDataWinSwitch(true)
            }.onFailure {
                logger.warn(TAG, "onInspectData: ", it)
            }
        } else {
            logger.error(TAG, "onInspectData: all Pendant is null")
        }
    }

    fun stopInspectTool() {
        // The switch is cleared first, even when no tool is running.
        SpUtils.setDataWinSwitch(false)

        if (inspectTool == null) {
            return
        }

        runCatching {
            val toolsClass =
                Class.forName("com.misadex.ipspace.pd.test.PendantInspectTool")
            val destroyMd = toolsClass.getDeclaredMethod("destroy")
            destroyMd.invoke(inspectTool)
            inspectTool = null
        }.onFailure {
            logger.warn(TAG, "onInspectData: ", it)
        }
    }

    fun startPendantWith(option: StartPendantOption) {
        // No-disturb is stored as the inverse of disableNoDisturb, and enabled mirrors
        // isLaunchByUser; both writes happen before the asynchronous start.
        SpUtils.setNoDisturbState(!option.disableNoDisturb)
        SpUtils.setPendantEnabled(option.isLaunchByUser)

        service.serviceScope.launch {
            runCatching {
                loadAccountAndInitUserPref()
                startPendants(option)
                onPendantCreated(option)
            }.onFailure {
                logger.error(TAG, "startPendantWith: ", it)
            }
        }
    }

    fun updateDisplayProperty(
        newOrientation: Int,
        newDensityDpi: Int,
        newScrWidthDp: Int,
        newScrHeightDp: Int
    ) {
        logger.info(
            TAG,
            "updateDisplayProperty() called with: newOrientation = $newOrientation, newDensityDpi = $newDensityDpi" +
                    ", size = " + newScrWidthDp + " x " + newScrHeightDp
        )
        // The first call only records a baseline. After that, orientation changes apply at once,
        // while size or density changes wait 1200 ms; e.g. two size changes 500 ms apart cancel
        // the first job, and only the second is applied, 1200 ms after it arrives.
        if (this.screenWidthDp == 0) {
            this.orientation = newOrientation
            this.densityDpi = newDensityDpi
            this.screenWidthDp = newScrWidthDp
            this.screenHeightDp = newScrHeightDp
            return
        }

        val orientationChange = this.orientation != newOrientation
        updateJob?.cancel()
        updateJob = coroutineScope.launch {
            // size/density changes are applied after a short delay, orientation changes at once
            if (!orientationChange) {
                try {
                    delay(1200)
                } catch (ignored: Exception) {
                    // Cancellation is rethrown so a superseded job never reaches
                    // onDisplayPropertyChanged; any other exception from the delay is swallowed
                    // and the update proceeds.
                    if (ignored is CancellationException) throw ignored
                }
            }
            onDisplayPropertyChanged(
                newOrientation,
                newDensityDpi,
                newScrWidthDp,
                newScrHeightDp
            )
        }
    }

    /**
     * Unregisters from the bus first so no command arrives during teardown; a handler error is
     * logged and does not stop the rest.
     */
    fun onDestroy() {
        EventBus.getDefault().unregister(this)
        runCatching {
            appSwitchHandler?.unRegister(context)
        }.onFailure {
            logger.error(TAG, "onDestroy: ", it)
        }

        // runBlocking makes teardown finish before this returns; with no controller the block
        // exits early.
        runBlocking {
            pendantController?.destroy(true) ?: return@runBlocking
        }
        pendantController = null
    }
}
