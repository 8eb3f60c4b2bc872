/*
 * Runs one pendant from start to teardown. start picks the role, builds per-user prefs and
 * position state, loads a script into a V8 proxy, then sets up timers, the messenger and system
 * events, and registers on the EventBus. Calls into the script go through sendEventToJs or direct
 * asyncExecuteJsFunction calls, and non-string payloads are turned into JSON with Gson. prefs,
 * positionManager, eventTimer and handlerHelper are lateinit and set only during start, so members
 * that read them fail if called earlier. destroy unregisters from the bus, shuts down the proxy
 * and releases resources, and both restart paths pass the stored startOption to manager.recreate.
 */
package com.misadex.ipspace.pd.controller

import org.greenrobot.eventbus.EventBus

import android.content.Context
import com.misadex.ipspace.pd.controller.event.SystemEventManager
import com.misadex.ipspace.pd.jsapi.PendantV8Proxy
import com.misadex.ipspace.pd.jsapi.ScriptsManager
import com.misadex.ipspace.pd.jsapi.bridge.JsMMKV
import com.misadex.ipspace.pd.jsapi.bridge.JsSpUtil
import com.misadex.ipspace.pd.jsapi.bridge.JsViewApi
import com.misadex.ipspace.pd.jsapi.bridge.PdJsNative
import com.misadex.ipspace.pd.jsapi.bridge.dto.CreateViewCfg
import com.misadex.ipspace.pd.jsapi.bridge.dto.ViewEventMsg
import com.misadex.ipspace.pd.model.CommonPendantPref
import com.misadex.ipspace.pd.model.UserPendantPref
import com.misadex.ipspace.pd.view.PendantViewManager
import com.misadex.ipspace.pd.view.helper.PositionManager
import com.misadex.ipspace.pd.view.pojo.InspectDataEvent
import com.google.gson.Gson
import com.wx.desktop.common.util.TestModelUtil
import com.wx.desktop.core.bean.EventActionBean
import com.wx.desktop.core.httpapi.model.PingResponse
import com.wx.desktop.core.util.ContextUtil
import app.pendant.DelayedMessenger
import app.pendant.PendantUtil
import app.pendant.timer.EventTimerManager
import kotlinx.coroutines.cancel
import app.util.sendPendantBroadcast
import org.greenrobot.eventbus.Subscribe
import app.datastore.PreferenceUtil
import desktop.state.DesktopState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.ThreadMode
import logging.Logger3

class PendantController internal constructor(
    @JvmField val appContext: Context,
    @JvmField val manager: PendantManager,
) {

    companion object {
        private const val TAG = "PendantController"
    }

    /**
     * Delegates to the manager's commonPref property on every read, so it reflects that property's
     * current value rather than a copy taken at construction.
     */
    val pendantSettings: CommonPendantPref by manager::commonPref

    /**
     * Starts at 1 and is overwritten from the saved state in initController and by
     * updatePendantState.
     */
    var pendantState = 1

    private val scope = CoroutineScope(Dispatchers.Default)

    /**
     * The block receives the runtime and registers four JS bridges on it; all except JsMMKV are
     * given the manager.
     */
    private val v8Proxy = PendantV8Proxy.create { runtime ->
        JsViewApi.register(runtime, manager)
        PdJsNative.register(runtime, manager)
        JsMMKV.register(runtime)
        JsSpUtil.register(manager, runtime)
    }

    val eventManager = SystemEventManager(appContext, this)

    /**
     * Reading this before applyStartOption has run throws, because positionManager is lateinit.
     */
    val positionManagerValue: PositionManager
        get() = positionManager

    /**
     * Set only in applyStartOption, from the launch option or the user's role.
     */
    var roleId = 0
        private set

    private val gson by lazy { Gson() }

    fun isEnabledByCommon(): Boolean {
        return TestModelUtil.isTestSwitchOn()
    }

    /**
     * True when forceOpen is set, otherwise when checkCanShowTip says no; it reads prefs, so start
     * must have run first.
     */
    fun shouldShowPendant(): Boolean {
        return forceOpen || !PendantUtil.checkCanShowTip(prefs)
    }

    /**
     * Uses the same owner test that applyStartOption uses to choose where roleId comes from.
     */
    fun isMineMode() : Boolean{
        return startOption.owner == "mine"
    }
    /**
     * 是否正在加载
     */
    private var loading: Boolean = false
    private var forceOpen: Boolean = false
    fun isLoading(): Boolean{
        return loading
    }

    fun setForceOpen(forceOpen: Boolean) {
        this.forceOpen = forceOpen
    }

    fun setLoading(isLoading: Boolean){
        loading = isLoading
    }

    /**
     * Keeps the in-memory field and the saved value in step; initController reads the saved value
     * back on the next start.
     */
    fun updatePendantState(state: Int) {
        pendantState = state
        prefs.setPendantPosState(state)
    }

    fun sendEvent(eventFlag: String) {
        sendEventToJs(eventFlag)
    }

    /**
     * Null and String payloads pass through unchanged and anything else becomes JSON. For example,
     * sendPingResponse's two-element array arrives as a JSON array, while sendViewEvent passes an
     * already encoded String, so it is not encoded twice.
     */
    fun sendEventToJs(eventFlag: String, msg: Any? = null) {
        val content = if (msg == null || msg is String) msg else gson.toJson(msg)
        v8Proxy.asyncExecuteJsFunction("onEvent", eventFlag, content)
    }

    fun sendSimpleViewEvent(eventName: String) {
        sendViewEvent(eventName, tx = null, ty = null)
    }
    fun sendViewEvent(eventName: String, tx: Float? = null, ty: Float? = null) {
        sendEventToJs("pendant_view_event", gson.toJson(ViewEventMsg(eventName, tx, ty)))
    }

    fun sendPendantStateBroadcastForOplusSystem(isOpenPendant: Boolean) {
        // Runs on the controller's own scope, so nothing new launches here after releaseResources
        // has cancelled it.
        scope.launch {
            sendPendantBroadcast(appContext, isOpenPendant)
        }
    }

    fun sendPingResponse(pingResponse: PingResponse, pingType: String) {
        sendEventToJs("ping_response_event", arrayOf(pingResponse, pingType))
    }

    fun sendSatelliteSubMenuClick(viewId: Int, rgbaIndex: Int) {
        v8Proxy.asyncExecuteJsFunction("onSatelliteSubMenuClick", viewId, rgbaIndex)
    }

    fun notifyHandler(viewId: Int, rgbaIndex: Int) {
        // handlerHelper is set in initController; calling this before start has finished throws.
        handlerHelper.sendMessage(viewId, rgbaIndex)
    }

    var startOption: RoleLaunchOption = RoleLaunchOption()

    @JvmField val viewManager = PendantViewManager(appContext, this)

    suspend fun createView(cfg: CreateViewCfg) {
        viewManager.init(cfg)
    }

    /**
     * Built from ContextUtil.getApp() rather than appContext; stopLifecycle sends it the closed
     * state during teardown.
     */
    val lifecycleHelper = ProcessDataSync(ContextUtil.getApp())

    fun invokeNativeCallback(cbId: String, vararg arg: Any?) {
        // arg is handed over as one array value, because it is passed without the spread operator.
        v8Proxy.asyncExecuteJsFunction("invokeNativeCallback", cbId, arg)
    }

    fun reportError(e: Throwable) {
        manager.onPendantUnrecoverableError(this, e)
    }

    lateinit var prefs: UserPendantPref
        private set

    private lateinit var positionManager: PositionManager

    fun onInspectData(event: InspectDataEvent) {
    }

    lateinit var eventTimer: EventTimerManager
        private set

    /**
     * EventBus delivers these on the main thread, and only after start has registered this object.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventActionBean) {
        sendEventToJs(event.eventFlag, event.jsonData)
    }

    private lateinit var handlerHelper: DelayedMessenger

    fun restart() {
        // Runs on the manager's scope, and failures are only logged; the current startOption is
        // reused unchanged.
        manager.coroutineScope.launch {
            try {
                manager.recreate(startOption)
            } catch (t: Throwable) {
                Logger3.log.e(TAG, "restart: ", t)
            }
        }
    }
    fun restartWithNewRoleId(newRoleId: Int){
        // Writing into startOption makes the new role persist, because applyStartOption prefers
        // option.roleId for both owner kinds.
        startOption.roleId = newRoleId
        manager.coroutineScope.launch {
            try {
                manager.recreate(startOption)
            } catch (t: Throwable) {
                Logger3.log.e(TAG, "restartWithNewRoleId: ", t)
            }
        }
    }
    suspend fun start(option: RoleLaunchOption) {
        // Stored before applyStartOption, which reads startOption.owner when it builds prefs.
        startOption = option
        try {
            applyStartOption(option)
            // Any Exception from loadScript falls back to the bundled asset script, and a
            // SecurityException is also reported as a modified file. If the asset load fails too,
            // the rethrow reaches the outer catch and the service stops.
            val code = try {
                loadScript()
            } catch (e: Exception) {
                Logger3.log.w(TAG, "start: ", e)
                if (e is SecurityException) {
                    Logger3.issueReporter.reportIssue("pendant script file has been modified.")
                }
                try {
                    Logger3.log.i(TAG, "start: fallback load assets script file")
                    ScriptsManager.loadAssetsScriptFile(appContext, "v8js/pd.all.js")
                } catch (assetsError: Exception) {
                    Logger3.log.e(TAG, "start: try assets return.")
                    throw assetsError
                }
            }
            // roleId is already set by applyStartOption here, so the JS start function receives
            // the resolved role.
            v8Proxy.setOrStartLoadSource {
                v8Proxy.loadScriptCode(code)
                v8Proxy.executeJsFunction("start", option.owner, roleId)
            }
            initController(option)
            // Registered last, so onEvent starts forwarding only after initController has set up
            // its fields.
            EventBus.getDefault().register(this)
            Logger3.log.i(TAG, "start: 【initialized done】")
        } catch (t: Throwable) {
            Logger3.issueReporter.reportException("start error, stop service.", t)
            manager.getService().stopSelf()
        }
    }

    private suspend fun loadScript() : String {
        // Picks the first source in this order: the external tmp file when DesktopState.busy is
        // true, then the internal script if it exists, then the bundled asset.
        return if (DesktopState.busy) {
            Logger3.log.i(TAG, "start: load from LOCAL DEBUG sdcard scope dir")
            ScriptsManager.loadExternalScript(appContext, "tmp/pd.all.js")
        } else if (ScriptsManager.internalScript(appContext).exists()) {
            Logger3.log.i(TAG, "start: load from internal dir")
            ScriptsManager.loadInternalScript(appContext)
        } else {
            Logger3.log.i(TAG, "start: load from assets dir")
            // Records a script version of 0 whenever the bundled asset is the one used.
            PreferenceUtil.putLong("PENDANT_SCRIPT_VERSION", 0)
            ScriptsManager.loadAssetsScriptFile(appContext, "v8js/pd.all.js")
        }
    }

    private suspend fun initController(option: RoleLaunchOption) {
        // pendantState is reloaded from prefs here, replacing the default of 1 or any earlier
        // value.
        withContext(Dispatchers.Default) {
            eventManager.register()
            eventTimer = EventTimerManager(this@PendantController)
            handlerHelper = DelayedMessenger(v8Proxy)
            pendantState = prefs.getPendantPosState()
            Logger3.log.i(TAG, "start: controller inited.")
        }
    }

    private fun applyStartOption(option: RoleLaunchOption) {
        // Example: owner "mine" with a null option.roleId and a user roleID of 5 gives roleId 5.
        // Any other owner with a null roleId throws at !!, as does a null user info, and start's
        // catch then stops the service.
        val userInfo = manager.getUserInfo()!!
        roleId = if (option.owner == "mine") option.roleId ?: userInfo.roleID!! else option.roleId!!
        // Prefs are scoped by account, role and owner, so each combination keeps its own saved
        // state.
        prefs = UserPendantPref(appContext, userInfo.accountID.toString(), roleId, startOption.owner)
        positionManager = PositionManager(appContext, pendantSettings, prefs)
        // Called right after construction, so screen changes are checked before the script starts.
        positionManager.checkScreenChange()
    }

    /**
     * @param keepView true - 不销毁view。
     */
    internal suspend fun destroy(keepView: Boolean = false) {
        // Unregisters from the bus before shutting down the proxy, so onEvent stops forwarding to
        // it. A throw here skips the later steps, and keepView true leaves the views in place.
        try {
            EventBus.getDefault().unregister(this)
            v8Proxy.shutdown()
            releaseResources()
            if (!keepView) {
                viewManager.destroy()
            }
            Logger3.log.i(TAG, "destroyed")
        } catch (t: Throwable) {
            Logger3.log.e(TAG, "destroy: ", t)
        }
    }

    private fun releaseResources() {
        // One try covers every step, so if one throws, the steps after it, including the scope
        // cancel, are skipped. Steps whose fields start never set are passed over.
        try {
            stopLifecycle()
            if (::eventTimer.isInitialized) eventTimer.reset()
            eventManager.unregister()
            if (::handlerHelper.isInitialized) handlerHelper.cancelAll()
            // The saved position is cleared on every teardown, including restarts that keep the
            // view.
            if (::positionManager.isInitialized) positionManager.clearSavedPosition()
            scope.cancel()
        } catch (t: Throwable) {
            Logger3.log.e(TAG, "destroy: ", t)
        }
    }

    private fun stopLifecycle() {
        lifecycleHelper.sendPendantState(false)
    }
}
