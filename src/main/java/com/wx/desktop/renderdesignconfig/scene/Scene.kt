/*
 * Runs one role's animated wallpaper as a chain of scenes and decides which scene plays after each
 * system event. The constructor sets up user data, a broadcast receiver and a SceneManager with
 * three listeners, then loads resources asynchronously. After that, updateRole fills per-type
 * candidate lists and sceneInit loads the first scene. Events from onEvent and from the engine's
 * trigger listener go through triggerEvent and triggerSceneEvent, which only set triggerChoose and
 * then end the running scene. When its exit animation finishes, sceneExitAnimationEnd calls
 * loadScene, which builds the pending choice or falls back to baseChoose. The flags changing,
 * initialized and the static resUpdating gate this path, and chooseBaseScene must run before
 * chooseNextScene because base is the fallback.
 */
package com.wx.desktop.renderdesignconfig.scene

import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.PowerManager
import android.view.SurfaceHolder
import androidx.core.os.bundleOf
import com.misadex.ipspace.wallpaper.SceneManager
import com.misadex.ipspace.wallpaper.engine.element.XRectElement
import com.misadex.ipspace.wallpaper.event.bean.EventObject
import com.misadex.ipspace.wallpaper.event.bean.InteractionEventType
import com.misadex.ipspace.wallpaper.event.bean.TriggerMsgObject
import com.misadex.ipspace.wallpaper.event.bean.TriggerType
import com.google.gson.Gson
import com.wx.desktop.common.util.BatteryHelper
import com.wx.desktop.common.util.SpUtils
import com.wx.desktop.core.util.ContextUtil
import com.wx.desktop.renderdesignconfig.SceneException
import com.wx.desktop.renderdesignconfig.WallpaperReceiver
import com.wx.desktop.renderdesignconfig.ini.bean.IniScene
import com.wx.desktop.renderdesignconfig.ini.bean.IniSceneChangeColor
import com.wx.desktop.renderdesignconfig.model.UserData
import com.wx.desktop.renderdesignconfig.model.UserInfo
import com.wx.desktop.renderdesignconfig.scene.constant.SceneType
import androidx.core.util.Consumer
import event.SceneEventListener
import event.EventKeys
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.withContext
import coroutine.SceneJobContext
import logging.Logger3
import java.io.FileNotFoundException
import java.security.InvalidParameterException
import java.util.concurrent.CancellationException

/**
 * Holds one wallpaper session for the role stored in UserData. When isRestored is true,
 * SceneManager.ready is set and the first-enter scene is skipped. videoKey is the comma-joined
 * text that loadVideoInfo splits, and errorCallback goes to SceneManager and reports a
 * non-positive role id.
 */
class Scene(context: Context, val isRestored: Boolean, userInfo: UserInfo, private var videoKey: String?, errorCallback: Consumer<Exception>?) {

    val context: Context = context

    // 每个场景类型维护一个用来选择场景的记录
    private val scenesByType: MutableMap<SceneType, ArrayList<SceneChooseObject>> = mutableMapOf()
    /**
     * Scratch list reused by every chooseScene call. It is cleared at the start of each call, so
     * its contents are only meaningful during that call.
     */
    private val chooseTmpList: ArrayList<SceneChooseObject> = ArrayList()

    /**
     * updateRole adds the change-effect and white-screen resource names here and removes the white
     * screen's name when it is destroyed. destroyScene hands the set to clearUnusedElements.
     */
    private val elementIds: HashSet<String> = HashSet() // 当前场景内的 element

    private var initialized = false // 是否初始化完成
    /**
     * loadScene consumes and clears it. Every path that sets it then ends the running scene, so
     * the exit-animation callback loads it.
     */
    private var triggerChoose: SceneChooseObject? = null // 触发选中的待下次更新场景
    private var currentChoose: SceneChooseObject? = null // 当前选中的场景
    private var sceneObject: SceneObject? = null // 当前执行场景
    /**
     * Reads 0 while no scene object exists.
     */
    val sceneId: Int get() = sceneObject?.iniScene?.sceneID ?: 0 // 当前执行场景的 id
    private var baseChoose: SceneChooseObject? = null // 基础场景选中
    var changeEffect: ChangeEffect? = null
        private set
    /**
     * Set by CHARGE_START and passed to the next ChargeScene, then reset as soon as that scene is
     * built.
     */
    private var charging: Boolean = false
    private var paused = false
    private var timestamp: Long = 0
    private var changing: Boolean = false // 角色是否在切换
    private var whiteScreen: XRectElement? = null // 白屏
    private var preview: Boolean = false
    /**
     * Last big-act id picked by triggerBigAct. removeLastBigActId uses it to avoid repeating that
     * scene when other candidates pass.
     */
    private var bigActSceneId = 0
    private var sceneGroupId: Int = 0 // 当前使用的基础的上一次的组
    private var nextGroupId: Int = 0 // 下次使用的基础场景数据的组0就是原来的
    private var destroyed = false // 是否已经销毁

    /**
     * Holds the argument of chooseNextScene when it falls back to base; loadScene resets it to
     * false whenever it builds a BASE scene.
     */
    private var baseSelected = false

    /**
     * These three listeners cast event.data to a fixed type, so whatever publishes these keys on
     * sceneState must send TriggerMsgObject, SceneObject and ExitAnimationEndParam respectively.
     */
    private val triggerListener: SceneEventListener = SceneEventListener { event ->
        triggerEvent(event.data as TriggerMsgObject)
    }
    private val exitListener: SceneEventListener = SceneEventListener { event ->
        Logger3.i(TAG, "listenerSceneExit IEventListener called data=${event.data}")
        onSceneExit(event.data as SceneObject)
    }
    private val exitAnimationListener: SceneEventListener = SceneEventListener { event ->
        Logger3.i(TAG, "listenerSceneExitAnimationEnd called data=${event.data}")
        sceneExitAnimationEnd(event.data as SceneObject.ExitAnimationEndParam)
    }

    /**
     * Must run before the roleId initializer below, which reads UserData.getRoleID() after
     * UserData.init.
     */
    init {
        ContextUtil.setApplication(context.applicationContext as Application)
        // 完成数据源config的初始化和设置操作
        UserData.init(userInfo)
    }

    var roleId: Int = UserData.getRoleID()
        private set

    init {
        Logger3.i(TAG, "场景数据，角色id=$roleId, preview=$isRestored")
    }

    /**
     * Registered before sceneManager exists, but onEvent returns early until initialized is true,
     * so early broadcasts are dropped.
     */
    private val receiver = WallpaperReceiver.register(context) {
        onEvent(it)
    }

    /**
     * Every coroutine launched by this class uses this scope; cancelScope in onDestroy cancels it.
     */
    private val sceneJobContext = SceneJobContext()
    private val scope = CoroutineScope(sceneJobContext)

    /**
     * The engine gets this Scene through its scene field and reports triggers, automatic exits and
     * exit-animation ends through the sceneState listeners added here.
     */
    private val sceneManager: SceneManager = SceneManager(
        scope, context,
        1316, 2412,
        errorCallback
    ).apply {
        ready = isRestored
        scene = this@Scene
        sceneState.apply {
            addListener(EventKeys.SYSTEM_TRIGGER, triggerListener)
            addListener(EventKeys.SCENE_EVENT_EXIT, exitListener)
            addListener(EventKeys.SCENE_EVENT_EXIT_ANIMATION_END, exitAnimationListener)
        }
    }

    /**
     * Placed after sceneManager is built because the start path uses it and passes it to
     * ResManager.initAsync.
     */
    init {
        initConfigFileAndStart()
    }

    private val mutex = Mutex()

    companion object {
        private const val TAG = "Scene"

        /**
         * 判断资源是否在更新中
         */
        @JvmField
        var resUpdating = false
    }

    /**
     * A role id of 0 or less reports a SceneException to errorCallback, only on API 24 and above,
     * and then stops. Otherwise resources load in the scope, and role and scene setup run only if
     * initAsync returns true.
     */
    private fun initConfigFileAndStart() {
        if (roleId <= 0) {
            Logger3.e(TAG, "initConfigFileAndStart: roleId=$roleId")
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                sceneManager.errorCallback?.accept(
                    SceneException(
                        InvalidParameterException("roleId is 0"),
                        bundleOf("name" to "roleId")
                    )
                )
            }
            return
        }

        scope.launch {
            // 调用系统的一次初始化
            if (ResManager.initAsync(context, roleId, sceneManager)) {
                initRoleAndScene()
            }

            if (isRestored) {
                return@launch
            }
        }
    }

    /**
     * 触发大表演
     *
     * @return 0 已选中大表演，-1 没有可用的大表演场景，-2 当前处于开屏场景
     */
    fun triggerBigAct(): Int {
        Logger3.d(TAG, "触发壁纸大表演")
        // res stays 0 unless a first-enter scene is running, which gives -2, or no big-act
        // candidate passes checkTrigger, which gives -1.
        var res = 0
        sceneObject?.let {
            if (it.sceneType == SceneType.FIRSTENTER) {
                // 在开屏场景内默认不进入大表演
                res = -2
            }
        }
        // With -2 no new choice is drawn and triggerChoose keeps whatever an earlier event left in
        // it.
        if (res == 0) {
            triggerChoose = chooseScene(SceneType.BIGACT, 0)
            if (triggerChoose == null) {
                res = -1
            } else {
                bigActSceneId = triggerChoose!!.iniScene.sceneID
            }
        }

        // 如果获取到了大表演，则替换
        if (triggerChoose != null) {
            // A running scene plays its exit animation, and the exit callback then loads
            // triggerChoose. If an exit is already playing, that pending exit loads it instead.
            // With no scene object, it loads at once.
            sceneObject?.let {
                if (it.isPlayingExit) {
                    return res
                }
                sceneObject?.destroyAnimation()
            } ?: run {
                loadScene()
            }
        }
        return res
    }

    private suspend fun initRoleAndScene() {
        // Runs updateRole before sceneInit on the scope's context, because sceneInit chooses from
        // the lists that updateRole rebuilds.
        withContext(scope.coroutineContext) {
            updateRole(0)
            sceneInit()
        }
    }

    /**
     * Base is chosen first so later steps have a fallback. A restored session goes straight to the
     * charge, low-power or base choice; a fresh one tries FIRSTENTER, and loadScene falls back if
     * none passes. initialized is set last, so onEvent ignores events until a scene has been
     * loaded.
     */
    private fun sceneInit() {
        Logger3.d(TAG, "sceneInit start:$isRestored")
        chooseBaseScene(0)
        if (isRestored) {
            chooseNextScene(false)
        } else {
            Logger3.d(TAG, "sceneInit: chooseScene FIRST ENTER")
            triggerChoose = chooseScene(SceneType.FIRSTENTER)
        }
        loadScene()

        initialized = true
        Logger3.d(TAG, "sceneinit finish==")
    }

    fun isSceneEmpty(): Boolean {
        return sceneObject == null
    }

    fun isInitialized(): Boolean {
        return initialized
    }

    fun isBaseSelected(): Boolean {
        return baseSelected
    }

    fun isPaused(): Boolean {
        return paused
    }

    fun setTimestamp(timestamp: Long) {
        this.timestamp = timestamp
    }

    // 获取渲染引擎
    fun getSceneManager(): SceneManager {
        return sceneManager
    }

    fun getGroupId(): Int {
        return sceneGroupId
    }

    fun onVisible(isVisible: Boolean) {
        Logger3.d(TAG, "onVisible: $isVisible")
        // paused is updated immediately so onEvent can filter events; the engine's pause or resume
        // runs later in the scope.
        this.paused = !isVisible
        scope.launch {
            if (isVisible) {
                sceneManager.resume()
                Logger3.d(TAG, "场景resume end=$isRestored")
            } else {
                sceneManager.pause()
                Logger3.d(TAG, "场景pause end=$isRestored")
            }
        }
    }

    /**
     * Also clears every choice, so the next loadScene has to choose a base scene again.
     */
    fun destroyScene() {
        Logger3.i(TAG, "destroyScene() called")
        sceneObject?.destroy(true)
        sceneObject = null
        triggerChoose = null
        currentChoose = null
        baseChoose = null
        sceneManager.clearUnusedElements(elementIds)
    }

    /**
     * Uses triggerChoose if set. Otherwise it reruns chooseNextScene, first choosing a
     * default-group base if baseChoose is null, which may set a charge or low-power triggerChoose.
     * Failing that, it uses baseChoose. triggerChoose is cleared before building, so each choice
     * is used once, and build errors are only logged.
     */
    private fun loadScene() {
        Logger3.i(TAG, "loadScene() called")
        if (triggerChoose == null) {
            Logger3.i(TAG, "loadScene() 当前无触发场景，用基础场景")
            if (baseChoose == null) {
                chooseBaseScene(0) // 这种未知情况下，应该走的是默认组底下的基础场景
            }
            Logger3.i(TAG, "loadScene() 当前无触发场景，用基础场景 chooseNextScene")
            chooseNextScene(false)
        }
        currentChoose = if (triggerChoose != null) {
            Logger3.d(TAG, "loadScene: 当前触发场景")
            triggerChoose
        } else {
            Logger3.d(TAG, "loadScene: 重新选择了一次下次场景还是找不到场景，则用基础场景")
            baseChoose
        }
        triggerChoose = null
        try {
            currentChoose?.let {
                if (it.iniScene.sceneType == SceneType.CHARGE.value) {
                    // The charge scene receives the charging flag, and the flag is reset right
                    // after so later charge scenes start with false.
                    sceneObject = ChargeScene(sceneManager, currentChoose!!.iniScene, charging)
                    sceneObject!!.initScene()
                    charging = false
                } else {
                    sceneObject = SceneObject(sceneManager, currentChoose!!.iniScene)
                    sceneObject!!.initScene()
                    if (currentChoose!!.iniScene.sceneType == SceneType.BASE.value) {
                        baseSelected = false
                    }
                }
            }

        } catch (e: Exception) {
            Logger3.e(TAG, "loadScene is $e")
        }
    }

    fun updateVideoKey(newVideoKey: String) {
        this.videoKey = newVideoKey
    }

    fun reInit(newVideoKey: String) {
        // Unlike the constructor path, the role id comes straight from UserData and is not checked
        // for being positive.
        this.videoKey = newVideoKey
        scope.launch {
            if (ResManager.initAsync(context, UserData.getRoleID(), sceneManager)) {
                initRoleAndScene()
            }
        }
    }

    fun onDestroy() {
        Logger3.d(TAG, "onDestroy:$roleId")
        // The scope is cancelled before the manager is destroyed, and receiver unregistration
        // errors are logged and not rethrown.
        cancelScope()
        destroyed = true
        sceneManager.destroy()
        try {
            receiver?.let {
                context.unregisterReceiver(it)
            }
        } catch (e: Throwable) {
            Logger3.e(TAG, "onDestroy: ", e)
        }
    }

    private fun onSceneExit(sceneObject: SceneObject) {
        // Passes true to destroyAnimation, while event-driven switches call it with no argument.
        sceneObject.destroyAnimation(true) //场景自动退出
    }

    /**
     * Completes every switch: once the exit animation ends, loadScene builds the pending choice.
     * On an automatic exit, chooseNextScene first replaces triggerChoose with charge, low power or
     * base. Nothing is loaded while a role change or resource update is running.
     */
    private fun sceneExitAnimationEnd(param: SceneObject.ExitAnimationEndParam) {
        Logger3.d(TAG, "场景销毁 sceneExitAnimationEnd：")
        if (!changing && !resUpdating) {
            if (param.isAutoExit) {
                Logger3.d(TAG, "sceneExitAnimationEnd: 自动退出场景")
                chooseNextScene(false)
            }
            Logger3.d(TAG, "sceneExitAnimationEnd: loadScene")
            loadScene()
        }
    }

    /**
    * 返回桌面时根据状态决定场景
    *
    */
    private fun backDesktopChooseScene() {
        // A base group queued by newRoleImage is dropped on every return to the desktop.
        nextGroupId = 0

        val info = BatteryHelper.getInstance().refreshBatteryInfo(context)
        val sceneType = sceneObject?.sceneType
        Logger3.d(TAG, "backDesktopChooseScene判断是否充电:${info.isCharge},preview=$preview")
        // The first return after an app preview only clears the flag, so the previewed scene keeps
        // playing.
        if (preview) {
            preview = false
            return
        }

        if (info.isCharge) {
            // loadScene builds every CHARGE scene as a ChargeScene, which this cast relies on. A
            // charge scene that is not exiting is left alone.
            if (sceneType == SceneType.CHARGE && !(sceneObject as ChargeScene).isExiting()) {
                return
            }
            Logger3.d(TAG, "backDesktopChooseScene 进入充电场景")
            triggerChoose = chooseScene(SceneType.CHARGE)
        } else if (info.isLowPower) {
            if (sceneType == SceneType.LOWPOWER) {
                return
            }
            Logger3.d(TAG, "backDesktopChooseScenee 进入低电量场景")
            triggerChoose = chooseScene(SceneType.LOWPOWER)
        } else if (sceneType == SceneType.CHARGE || sceneType == SceneType.LOWPOWER) {
            Logger3.d(TAG, "backDesktopChooseScenee 从其他场景返回基础场景")
            triggerChoose = baseChoose
        } else if (sceneObject != null && baseChoose != null && sceneObject?.iniScene != null && sceneObject?.iniScene!!.sceneType == SceneType.BASE.value) {
            if (sceneObject?.iniScene?.sceneID != baseChoose?.iniScene?.sceneID) {
                Logger3.d("TAG", "base scene change:${baseChoose?.iniScene?.sceneID}")
                triggerChoose = baseChoose
            }
        }
    }

    /**
     * 触发事件
     *
     * @param msg 渲染事件消息
     */
    private fun triggerEvent(msg: TriggerMsgObject) {
        Logger3.i(TAG, "triggerEvent() called with: msg = $msg isResUpdating=${resUpdating}")
        // Order of handling: events are blocked during a resource update, then scene switching is
        // tried. If nothing is pending, SCREEN_ON ends the current scene so a base load follows,
        // and every other event goes to the running scene's own triggers.
        if (resUpdating) { // 如果资源正在更新隔绝事件
            return
        }
        if (triggerSceneEvent(msg)) { // 尝试触发场景事件 如果找到了下一个要触发的场景 直接返回
            return
        }

        if (msg.phoneEventType == InteractionEventType.SCREEN_ON.value) {
            Logger3.d(TAG, "triggerEvent: 亮屏时没有触发其他场景，加载基础场景 移除上一个的场景内容")
            sceneObject?.let {
                if (it.isPlayingExit) {
                    Logger3.d(TAG, "triggerEvent: 正在播放场景退出动画,只记录最新的触发场景，什么都不处理")
                    return
                }
                // No triggerChoose is pending here, so the exit callback's loadScene falls back to
                // the base choice.
                sceneObject!!.destroyAnimation()
            } ?: run {
                Logger3.d(TAG, "triggerEvent: 加载场景内容")
                loadScene()
            }
        } else {
            Logger3.i(TAG, "triggerEvent() 触发当前场景内容 ")
            triggerSceneContentEvent(msg)
        }
    }

    /**
     * 场景内容事件出发
     *
     * @param msg
     */
    private fun triggerSceneContentEvent(msg: TriggerMsgObject) {
        Logger3.i(TAG, "triggerSceneContentEvent() called with: msg = $msg")
        sceneObject?.checkTrigger(msg)
    }

    /**
     * 根据触发消息选择下一个场景
     *
     * @param msg 触发事件消息
     * @return 返回是否有场景要触发
     */
    private fun triggerSceneEvent(msg: TriggerMsgObject):Boolean {
        // Phone events return true without further handling while a first-enter or big-act scene
        // runs, so those scenes are never interrupted by them.
        if (msg.msgType == TriggerType.PHONE_EVENT.value) {
            Logger3.d(TAG, "triggerSceneEvent 事件触发手机事件：${msg.phoneEventType}")
            sceneObject?.let {
                if (it.sceneType == SceneType.FIRSTENTER) { // 开屏场景内不触发手机事件
                    return true
                }
                if (it.sceneType == SceneType.BIGACT) {
                    return true
                }
            }
            // 根据事件类型来判断
            when (msg.phoneEventType) {
                InteractionEventType.SCREEN_ON.value -> {
                    Logger3.d(TAG, "triggerSceneEvent: 亮屏重新选择基础场景")
                    // Chooses base from the group queued by newRoleImage, clears that group, then
                    // chooseNextScene(true) sets triggerChoose to charge, low power or base.
                    chooseBaseScene(nextGroupId)
                    Logger3.d(TAG, "triggerSceneEvent: 重置下次基础的组")
                    nextGroupId = 0

                    chooseNextScene(true)
                }
                InteractionEventType.CHARGE_START.value -> {
                    Logger3.d(TAG, "triggerSceneEvent: 充电开始消息")
                    // 启动充电场景
                    charging = true
                    triggerChoose = chooseScene(SceneType.CHARGE)
                }
                InteractionEventType.CHARGE_END.value -> {
                    Logger3.d(TAG, "triggerSceneEvent: 充电结束消息")
                    if (sceneObject?.sceneType == SceneType.CHARGE) {
                        (sceneObject as ChargeScene).exitCharge(true)
                    }
                }
                InteractionEventType.QUICK_CHARGE.value -> {
                    Logger3.d(TAG, "triggerSceneEvent: 快充消息")
                    if (sceneObject?.sceneType == SceneType.CHARGE) {
                        (sceneObject as ChargeScene).playQuickCharge()
                    }
                }
                InteractionEventType.LOW_POWER.value -> {
                    Logger3.d(TAG, "triggerSceneEvent: 低电量")
                    // Low power interrupts only a running base scene.
                    if (sceneObject?.sceneType == SceneType.BASE) {
                        triggerChoose = chooseScene(SceneType.LOWPOWER)
                    }
                }
                InteractionEventType.BACK_DESKTOP.value -> {
                    Logger3.d(TAG, "triggerSceneEvent: 返回桌面")
                    // Skipped when the event's contentID equals ENTER_APP.
                    if (msg.contentID != InteractionEventType.ENTER_APP.value) {
                        backDesktopChooseScene()
                    }
                }
                else -> {
                    Logger3.d(TAG, "triggerSceneEvent: ignored event ${msg.phoneEventType}")
                }
            }
        } else if (msg.msgType == TriggerType.PENDANT.value) {
            Logger3.d(TAG, "triggerSceneEvent: 挂件触发大表演")
            triggerBigAct()
        } else if (msg.msgType == TriggerType.APP_LOOK_SCENE.value) {
            Logger3.d(TAG, "triggerSceneEvent: 播放指定场景 小窝预览:${msg.sceneID}")
            // Looks up the requested id among big-act scenes first, then open-screen scenes,
            // without checking trigger conditions. A match sets preview so the next return to the
            // desktop keeps it.
            scenesByType[SceneType.BIGACT]?.let {
                for (temp in it) {
                    if (temp.iniScene.sceneID == msg.sceneID) {
                        triggerChoose = temp
                        Logger3.d(TAG, "小窝预览找到大场景")
                        break
                    }
                }
            }
            if (triggerChoose == null) {
                scenesByType[SceneType.OPENSCREEN]?.let {
                    for (temp in it) {
                        if (temp.iniScene.sceneID == msg.sceneID) {
                            triggerChoose = temp
                            Logger3.d(TAG, "小窝预览找到开屏场景")
                            break
                        }
                    }
                }
            }
            // 小窝预览
            if (triggerChoose != null) {
                preview = true
            }
        }
        // 如果除了开屏场景之外还有可以出发的场景 进行进场步骤
        if (triggerChoose != null) {
            Logger3.d(TAG, "triggerSceneEvent: curSceneChooseTrigger: $triggerChoose")
            sceneObject?.let {
                if (it.isPlayingExit) {
                    return true
                }
                Logger3.d(TAG, "triggerSceneEvent: destroyAnimation")

                sceneObject!!.destroyAnimation() // 销毁前播放场景
            } ?: run {
                Logger3.d(TAG, "triggerSceneEvent: //加载场景内容")
                loadScene()
            }
            return true
        }
        return false
    }

    /**
     * 根据充电和电量状态选择下一个场景，否则使用基础场景
     */
    private fun chooseNextScene(isBaseSelect: Boolean = false) {
        // A charge scene is chosen only when the battery reports charging and
        // BatteryHelper.isCharging is false. Otherwise low power is chosen, and failing that
        // baseChoose with baseSelected set to the argument. triggerChoose is always overwritten,
        // possibly with null.
        val info = BatteryHelper.getInstance().refreshBatteryInfo(
            context
        )
        var bCanCharge = info.isCharge
        val hasPlayCharge = BatteryHelper.isCharging
        bCanCharge = bCanCharge && !hasPlayCharge
        Logger3.d(TAG, "chooseNextScene判断是否充电:$bCanCharge")
        triggerChoose = if (bCanCharge) {
            Logger3.d(TAG, "chooseNextScene 进入充电场景")
            chooseScene(SceneType.CHARGE)
        } else if (info.isLowPower) {
            Logger3.d(TAG, "chooseNextScene 进入低电量场景")
            chooseScene(SceneType.LOWPOWER)
        } else {
            baseSelected = isBaseSelect
            Logger3.d(TAG, "chooseNextScene 进入基础场景")
            baseChoose
        }
        Logger3.i(TAG, "chooseNextScene curBaseSceneChoose=$baseChoose")
    }

    /**
     * 选择一个基础场景
     */
    private fun chooseBaseScene(groupID: Int = 0) {
        Logger3.i(TAG, "chooseBaseScene() called with: groupID = $groupID")
        baseChoose = chooseScene(SceneType.BASE, groupID)
        if (groupID > 0 && baseChoose == null) {
            Logger3.w(TAG, "curBaseSceneChoose = null, group=$groupID")
            baseChoose = chooseScene(SceneType.BASE)
        }
        sceneGroupId = baseChoose?.iniScene?.group ?: 0
        Logger3.i(TAG, "chooseBaseScene groupID = $groupID, sceneGroupId=$sceneGroupId, curBaseSceneChoose=$baseChoose")
    }

    /**
     * 选择场景
     */
    private fun chooseScene(sceneType: SceneType, groupID: Int = 0): SceneChooseObject? {
        chooseTmpList.clear()
        val totalWeight = collectCandidates(sceneType, groupID)

        removeLastBigActId(sceneType)

        Logger3.i(TAG, "场景选择 chooseTmpList.size=${chooseTmpList.size},weight=${totalWeight}")
        // An empty candidate list or a negative total returns null and logs every scene of that
        // type.
        if (chooseTmpList.isEmpty() || totalWeight < 0) {
            Logger3.e(TAG, "场景选择为空 sceneType=$sceneType, " + "chooseTmpList size=${chooseTmpList.size}, " + "totalWeight=$totalWeight, 场景信息:")
            scenesByType[sceneType]?.forEach {
                it.logDetails()
            }
            return null
        }

        val weight = Utils.randomInt(0, totalWeight - 1)
        var tempWeight = 0

        // 如果找到了候选场景 第一个场景先做一个初步的场景锁定
        var scene = chooseTmpList[0]
        Logger3.i(TAG, "默认选择场景: sceneID=${scene.iniScene.sceneID}")
        // 遍历所有符合触发条件的场景，按权重选择
        for (i in chooseTmpList.indices) {
            if (weight < tempWeight + chooseTmpList[i].iniScene.weight) {
                scene = chooseTmpList[i]
                Logger3.d(TAG, "最终选择场景 sceneID=${scene.iniScene.sceneID}")
                break
            }
            tempWeight += chooseTmpList[i].iniScene.weight
        }
        return scene
    }

    // 收集满足触发条件的候选场景，返回总权重
    private fun collectCandidates(
        sceneType: SceneType,
        groupID: Int
    ): Int {

        var totalWeight = 0
        scenesByType[sceneType]?.let { scenes ->
            Logger3.d(TAG, "initChooseTmpListAndWeight sceneType =$sceneType ")
            for (sceneWrapper in scenes) {
                if (sceneWrapper.checkTrigger(groupID)) {
                    chooseTmpList.add(sceneWrapper)
                    totalWeight += sceneWrapper.iniScene.weight
                }
            }
        }

        return totalWeight
    }

    /**
     * Applies only to BIGACT with at least two candidates. It removes at most one entry, the first
     * matching bigActSceneId, so another big act is drawn.
     */
    private fun removeLastBigActId(sceneType: SceneType) {
        // 大表演候选多于一个时，排除上一次播放的大表演
        if (sceneType != SceneType.BIGACT || chooseTmpList.size <= 1) {
            return
        }
        val size = chooseTmpList.size
        for (i in 0 until size) {

            val wrapper = chooseTmpList[i]
            if (wrapper.iniScene.sceneID == bigActSceneId) {
                Logger3.i(TAG, "removeLastBigActId: remove sceneId=$bigActSceneId")
                chooseTmpList.removeAt(i)
                break
            }
        }
    }

    /**
     * changing blocks onEvent and exit-animation loads while this runs. If the video key cannot be
     * parsed, it returns with changing still true, so events stay ignored until a later updateRole
     * finishes, for example through reInit.
     */
    private fun updateRole(cutRoleId: Int = 0) {
        Logger3.d(TAG, "updateRole start")
        changing = true
        nextGroupId = 0
        // An argument of 0 keeps the current roleId.
        if (cutRoleId != 0) {
            roleId = cutRoleId
        }
        UserData.setRoleID(roleId)
        //动画切换当前角色缓存
        SceneCdCache.resetCdCache()
        if (!loadVideoInfo()) {
            Logger3.w(TAG, "updateRole: wait for reload key and re-init.")
            return
        }
        ContentLimitChecker.loadLimits()
        Logger3.i(TAG, "updateRole ")

        // The old scene and all choices are dropped before the per-type lists are rebuilt.
        destroyScene()

        scenesByType.clear()

        // getIniUtil() is asserted non-null. When its data is not loaded, the lists stay empty and
        // every later chooseScene returns null.
        if (ResManager.getIniUtil()!!.mLoaded) {
            ResManager.getIniUtil()!!.getAll(IniScene::class.java)?.let { objectMap ->
                for (scene in objectMap.values) {
                    if (roleId == scene.roleID) {
                        val sceneType: SceneType = SceneType.fromValue(scene.sceneType)
                        if (!scenesByType.containsKey(sceneType)) {
                            scenesByType[sceneType] = arrayListOf()
                        }
                        scenesByType[sceneType]?.add(SceneChooseObject(sceneManager, scene))
                    }
                }
            } ?: run {
                Logger3.w(TAG, "updateRole getDataMap iniSceneObject is null")
            }
        }

        Logger3.d(TAG, "updateRole load scene roleId =$roleId")

        changing = false

        // ChangeEffect is created once per Scene, and its resource name is added to elementIds.
        if (changeEffect == null) {
            Logger3.d(TAG, "updateRole create changeEffect")
            changeEffect = ChangeEffect(sceneManager)
            elementIds.add(changeEffect!!.resourceName)
        }
        val iniSceneChangeColor = ResManager.getIniUtil()?.getByInt(roleId, IniSceneChangeColor::class.java)
        // A positive isWhite in the role's change-color row creates the white screen once and dims
        // the change effect. Otherwise the white screen is destroyed, its name removed and dimming
        // turned off.
        if (iniSceneChangeColor != null && iniSceneChangeColor.isWhite > 0) {

            if (whiteScreen == null) {
                Logger3.i(TAG, "updateRole 创建白屏")
                whiteScreen = XRectElement(
                    sceneManager,
                    134,
                    134,
                    136,
                    0f,
                    0f,
                    0f
                )
                elementIds.add(whiteScreen!!.getResourceName())
            }
            changeEffect?.setDimmed(true)
        } else {
            Logger3.i(TAG, "updateRole 黑屏,删除白屏")
            elementIds.remove(whiteScreen?.getResourceName())
            whiteScreen?.destroy()
            whiteScreen = null
            changeEffect?.setDimmed(false)
        }
    }

    /**
     * 加载视频所需的key和iv
     * @return 加载key成功
     */
    private fun loadVideoInfo(): Boolean {
        Logger3.d(TAG, "loadVideoInfo videoInfo is  null ?  ${videoKey == null}")

        var keyLoadSuccess = false
        try {
            // Succeeds only for exactly one comma: "k,i" sets key "k" and iv "i". A null key or
            // any other comma count sets empty values and returns false.
            val keyarr = (videoKey ?: "").split(",")
            if (keyarr.size == 2) {
                sceneManager.setKeyAndIv(keyarr[0], keyarr[1])
                keyLoadSuccess = true
            } else {
                Logger3.i(TAG, "loadVideoInfo: INVALID KEY FORMAT")
                sceneManager.setKeyAndIv("", "")
            }
        } catch (e: FileNotFoundException) {
            sceneManager.setKeyAndIv("", "")
        } catch (e: Throwable) {
            Logger3.e(TAG, "loadVideoInfo", e)
        }
        return keyLoadSuccess
    }

    fun surfaceChanged(holder: SurfaceHolder?, format: Int, width: Int, height: Int) {
        Logger3.d(TAG, "surfaceChanged")
        // Swaps the sides so w is always the shorter one: 2400x1080 becomes 1080x2400. Nothing is
        // applied while sceneManager.available is true or the surface is unusable.
        var w = width
        var h = height
        if (w > h) {
            val tmp = w
            w = h
            h = tmp
        }
        if (sceneManager.available) {
            return
        }
        if (checkSurfaceIsNull(holder)) {
            return
        }
        sceneManager.setSize(w, h)
        sceneManager.resourceManager.surfaceChanged(holder!!, format, w, h)
    }

    fun surfaceCreate(holder: SurfaceHolder?) {
        Logger3.d(TAG, "surfaceCreate:$roleId")
        if (checkSurfaceIsNull(holder)) {
            return
        }
        // The surface is set on the resource manager before surfaceCreated is called with it.
        sceneManager.resourceManager.setSurface(holder!!)
        sceneManager.resourceManager.surfaceCreated(holder)
    }

    fun surfaceDestroyed(holder: SurfaceHolder) {
        Logger3.d(TAG, "surfaceDestroyed:$roleId")
        if (checkSurfaceIsNull(holder)) {
            Logger3.d(TAG, "surfaceDestroyed: not valid")
            return
        }
        // Teardown runs in the scope, and any exception it throws is logged only.
        scope.launch {
            try {
                sceneManager.resourceManager.surfaceDestroyed(holder)
            } catch (e: Exception) {
                Logger3.e(TAG, "surfaceDestroy:", e)
            }
        }
    }

    /**
     * The new role's resources load first, and the scene is rebuilt only if initAsync returns
     * true.
     */
    fun changeRoleBySpId(id: Int) {
        scope.launch {
            if (ResManager.initAsync(context, id, sceneManager)) { // 重新初始化一下
                reinitSceneOnChangeRole(id)
            }
        }
    }

    private suspend fun reinitSceneOnChangeRole(id: Int) {
        withContext(scope.coroutineContext) {
            Logger3.i(TAG, "changeRoleBySpId mainThread changeRole ***********")
            updateRole(id)
            // updateRole has already destroyed the scene. With the screen off nothing is loaded
            // here, so the scene stays empty until a later event loads one.
            val powerManager = context.getSystemService(PowerManager::class.java)
            if (!powerManager!!.isInteractive) {
                return@withContext
            }
            triggerChoose = chooseScene(SceneType.FIRSTENTER, 0)
            loadScene()
        }
    }

    fun onEvent(event: EventObject) {
        Logger3.d(TAG, "onEvent:${event.eventFlag}")
        // Every event is dropped during a role change or before sceneInit has finished.
        if (changing || !initialized) {
            Logger3.w(TAG, "onEvent isChanging:$changing ,isInit : $initialized")
            return
        }
        when (event.eventFlag) {
            "SYSTEM_EVENT" -> {
                Logger3.i(TAG, "onEvent: SYSTEM_EVENT isPause=$paused,jsonData=${event.jsonData}")
                try {
                    val msg: TriggerMsgObject = Gson().fromJson(event.jsonData, TriggerMsgObject::class.java)
                    // While paused, only SCREEN_ON and BACK_DESKTOP messages go through.
                    if (!paused || msg.phoneEventType == InteractionEventType.SCREEN_ON.value
                        || msg.phoneEventType == InteractionEventType.BACK_DESKTOP.value
                    ) {
                        triggerEvent(msg)
                    } else {
                        Logger3.d(TAG, "onEvent 暂停时，消息没有处理:${msg.phoneEventType}")
                    }
                } catch (e: Exception) {
                    Logger3.e(TAG, "onEvent: SYSTEM_EVENT ", e)
                }
            }
            "APP_REQUEST_WALLPAPER_SCENE" -> {
                // jsonData is parsed as the scene id outside any try, so a null or non-numeric
                // value throws out of onEvent.
                val sceneId = event.jsonData!!.toInt()
                Logger3.d(TAG, "onEvent 小窝通知挂机表演场景:$sceneId")
                val msg = TriggerMsgObject(TriggerType.APP_LOOK_SCENE)
                msg.sceneID = sceneId
                triggerEvent(msg)
            }
            "wallpaperChangeRole" -> {
                // A null value becomes 0, which keeps the current role. The new id is stored in
                // UserData before the async change starts.
                var roleIdNew = event.jsonData?.toInt() ?: 0
                if (roleIdNew == 0) {
                    roleIdNew = roleId
                }
                SpUtils.setDailyChangeTs("")
                UserData.refresh()
                UserData.setRoleID(roleIdNew)
                Logger3.i(TAG, "onEvent 切换角色 移除每日切换状态:${event.jsonData} , roleID : $roleId ,roleIdNew : $roleIdNew")
                if (roleIdNew > 0) {
                    changeRoleBySpId(roleIdNew)
                }
            }
            Intent.ACTION_LOCALE_CHANGED -> {
                scope.launch {
                    if (roleId == 0) {
                        Logger3.e(TAG, "onEvent: ACTION_LOCALE_CHANGED roleID == 0")
                        return@launch
                    }
                    if (ResManager.initAsync(context, roleId, sceneManager)) {
                        reinitSceneOnResUpdate()
                    }
                }
            }
            "updateresstart" -> {
                // Only the first comma-separated field is read, and it is compared with the role
                // in UserData, not the roleId field.
                val roleId = UserData.getRoleID()
                val s = event.jsonData!!
                val id = s.split(",")[0].toInt()

                Logger3.d(TAG, "onEvent 资源更新开始:$id==$roleId")
                if (id != roleId) {
                    return
                }
                resUpdating = true
                // Blocks events until "updateresfinish" arrives or the 2000 ms timer fires,
                // provided gameTimer exists.
                sceneManager.gameTimer?.addRepeatableTimer(2000L, false) {
                    resUpdating = false
                }
            }
            "WALLPAPER_BIG_ACTION" -> {
                triggerBigAct()
            }
            "updateresfinish" -> {
                // Expects "roleId,mode", for example "12,2". Modes 1 and 3 reload resources and
                // rebuild role and scene. Mode 2 only resets paths and reloads if the current
                // scene object is marked destroyed. Other modes only clear resUpdating.
                val parts = event.jsonData!!.split(",")
                val id = parts[0].toInt()
                val roleId = UserData.getRoleID()
                Logger3.i(TAG, "onEvent 资源更新完成:$parts,$id==$roleId")
                if (id != roleId) {
                    return
                }
                if (id == 0) {
                    Logger3.e(TAG, "onEvent: UPDATE_RES_FINISH roleId = 0")
                    return
                }
                resUpdating = false
                when (parts[1].toInt()) {
                    1, 3 -> {
                        Logger3.i(TAG, "onEvent UPDATE_RES_FINISH 资源更新完成 s[1]=${parts[1]}")
                        scope.launch {
                            if (ResManager.initAsync(context, id, sceneManager)) {
                                reinitSceneOnResUpdate()
                            }
                        }
                    }
                    2 -> {
                        ResManager.setupPaths(context, id)
                        if (sceneObject != null && sceneObject?.isDestroy == true) {
                            Logger3.d(TAG, "onEvent update finish,scene is empty, refresh scene")
                            chooseNextScene(false)
                            loadScene()
                        }
                    }
                }
            }
            "set_data_properties_from_server" -> {
                Logger3.d(TAG, "onEvent: SET_DATA_PROPERTIES_FROM_SERVER")
                UserData.refreshLimitData(event.jsonData)
            }
            "newRoleImage" -> {
                // Needs at least three integers: the first two go to UserData.addDlcs, and the
                // third is a base group. Base is re-chosen from that group now, and the group is
                // kept for the next screen-on unless a return to the desktop clears it.
                val parts = event.jsonData!!.split(",")
                Logger3.d("TAG", "newRoleImage:$parts")
                if (parts.size < 3) {
                    Logger3.e(TAG, "newRoleImage param error:${event.jsonData}")
                    return
                }
                UserData.addDlcs(parts[0].toInt(), parts[1].toInt())

                nextGroupId = parts[2].toInt()
                chooseBaseScene(nextGroupId)
            }
            else -> {
                Logger3.d(TAG, "onEvent: ignored event ${event.eventFlag}, ${event.jsonData}")
            }
        }
    }

    /**
     * 本方法用于判断surfaceholder是否已失效，一般在进行操作之前必须检测有效性。
     * @param holder surface的holder
     * @return surface的状态是否失效，true的时候直接跳过重要代码，以免异常导致界面崩溃
     */
    fun checkSurfaceIsNull(holder: SurfaceHolder?): Boolean {
        // Returns true whenever the holder, its surface or the surface's validity check fails, so
        // callers return early.
        if (holder == null) {
            Logger3.e(TAG, "checkSurfaceIsNull: null")
            return true
        }
        if (holder.surface == null) {
            Logger3.e(TAG, "checkSurfaceIsNull: surface null")
            return true
        }
        if (!holder.surface.isValid) {
            Logger3.e(TAG, "checkSurfaceIsNull: not valid")
            return true
        }
        return false
    }

    /**
     * Any exception from cancelling is swallowed so onDestroy carries on with teardown.
     */
    private fun cancelScope() {
        try {
            scope.cancel(CancellationException("Scene#onDestroy cancelScope"))
        } catch (e: Exception) {
            // 避免出现异常
        }
    }

    /**
     * Rebuilds the current role, then chooses charge, low power or base and loads it, without a
     * first-enter scene.
     */
    private suspend fun reinitSceneOnResUpdate() {
        withContext(scope.coroutineContext) {
            updateRole()
            chooseNextScene()
            loadScene()
        }
    }
}
