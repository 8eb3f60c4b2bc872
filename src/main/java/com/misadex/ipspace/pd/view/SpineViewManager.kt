/*
 * Builds a floating pendant that draws a Spine skeleton animation, and passes system and app
 * events between Android and the pendant's JavaScript side. createPendant builds a
 * SpineApplicationAdapter from the resource files and wraps it in a render view. It hands both to
 * a PendantView that adds its windows, then registers this object on the default EventBus. onEvent
 * drops every event until the adapter's load callback sets loadResFinish; after that, screen,
 * lock, do-not-disturb and wallpaper events hide or resume the pendant and forward messages
 * through the controller. Rotation and scaling animators are swapped and cancelled through the
 * shared MainScope, and destroy unregisters from EventBus, tears down the views and cancels that
 * scope.
 */
package com.misadex.ipspace.pd.view

import org.greenrobot.eventbus.EventBus

import android.content.Context
import androidx.core.util.Consumer
import android.graphics.PixelFormat
import android.provider.Settings
import android.util.Size
import android.view.Gravity
import android.view.SurfaceView
import android.view.View
import android.view.WindowManager
import com.badlogic.gdx.utils.Array as ObjectArray
import com.badlogic.gdx.backends.android.c
import com.esotericsoftware.spine.Skin
import com.misadex.ipspace.pd.controller.PendantController
import com.misadex.ipspace.pd.controller.PendantManager
import com.misadex.ipspace.pd.jsapi.bridge.dto.CreateViewCfg
import com.misadex.ipspace.pd.jsapi.bridge.dto.PendantAnimation
import com.misadex.ipspace.pd.view.helper.PendantWindowManager
import com.misadex.ipspace.pd.view.helper.SpineAnimator
import com.misadex.ipspace.pd.view.pojo.PendantWindowParams
import com.misadex.ipspace.pd.view.pojo.SpineResFilePath
import com.misadex.ipspace.pd.view.widget.PendantView
import com.misadex.ipspace.pd.view.wsspine.AbsSpineAppAdapter
import com.misadex.ipspace.pd.view.wsspine.SpineApplicationAdapter
import com.wx.desktop.api.wallpaper.IWallpaperApi
import com.misadex.ipspace.wallpaper.event.InteractionEventType
import com.wx.desktop.common.util.BatteryHelper
import com.wx.desktop.common.util.GuideUtil
import com.wx.desktop.common.util.ScreenDataManager
import com.wx.desktop.common.util.SpUtils
import com.wx.desktop.core.bean.EventActionBean
import com.wx.desktop.core.util.ContextUtil
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration as SpineViewConfig
import app.datastore.SendEventHelper
import org.greenrobot.eventbus.Subscribe
import io.reactivex.disposables.Disposable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import logging.Logger2
import app.ping.PingHelper
import app.pendant.PendantUtil
import app.util.NetworkUtil

/**
 * SpineViewManager handles all Spine-related view, drawing, lifecycle, and pendant window control.
 *
 * 约定
 * - loadResFinish：Spine 资源是否加载完成
 * - rotateAnimator / scaleAnimator：旋转和缩放动画
 */
class SpineViewManager(
    val context: Context,
    private val floatWinMgr: PendantWindowManager,
    val controller: PendantController,
    private val pendantManager: PendantManager
) {

    /**
     * Holds the log tag, the 500 ms delay used both after an unlock and before the box-check step,
     * and the event name that tells JS to cancel a prompt.
     */
    companion object {
        private const val TAG = "SpineViewManager"
        private const val SCREEN_ON_DELAYED_TIME = 500L
        private const val MSG_CANCEL_PROMPT = "prompt_cancel"
    }

    /**
     * Set only by createPendant; most public methods treat null as no pendant yet and return or do
     * nothing.
     */
    var pendantView: PendantView? = null
        private set
    /**
     * Stays null until createPendant runs; rotation calls log an error instead of failing while it
     * is null.
     */
    private var spineAdapter: SpineApplicationAdapter? = null
    /**
     * Kept so destroy can release the render view and clear the reference.
     */
    private var spineView: c? = null
    private var disposable: Disposable? = null
    /**
     * Set to true by the adapter's onAnimationsLoaded callback and never reset here; onEvent
     * ignores every event while it is false.
     */
    private var loadResFinish = false
    /**
     * Starting a new animation cancels the animator stored here before replacing it, and the
     * cancel methods set the field back to null.
     */
    private var scaleAnimator: SpineAnimator? = null
    private var rotateAnimator: SpineAnimator? = null
    /**
     * Read afresh on each access, so it always reflects the controller's current eventTimer.
     */
    private val pendantState get() = controller.eventTimer

    /**
     * Runs on the main thread; it starts and cancels the animators and is cancelled in destroy,
     * after which launches on it no longer run.
     */
    val scope = MainScope()


    /**
     * Only an unlock or leaving an app leads to the delayed box-check step in
     * resumePendantViewInternal.
     */
    private fun isResumeEvent(eventFlag: String): Boolean {
        return "USER_PRESENT" == eventFlag
                || "exit_app" == eventFlag
    }

    /**
     * With no view, posts a restart command on the event bus instead of showing anything; with a
     * view whose views are GONE, shows it for topPkg. For resume events it then waits 500 ms off
     * the main thread and, if the pendant is enabled and a view exists, reads the ping state,
     * sending box_check_show unless that state is exactly "1".
     */
    private suspend fun resumePendantViewInternal(topPkg: String, eventFlag: String) {
        withContext(Dispatchers.Main) {
            if (pendantView == null) {
                Logger2.i(
                    TAG, "resumePendantView 无挂件窗体，重新创建挂件 eventFlag = $eventFlag"
                )
                val endEvent = EventActionBean().apply {
                    this.eventFlag = "CMD_RESTART_PENDANT"
                }
                SendEventHelper.sendEventBus(endEvent)
            } else if (pendantView!!.viewsVisibility == View.GONE) {
                Logger2.i(TAG, "resumePendantView 挂件恢复成功 eventFlag = $eventFlag")
                pendantView!!.showPendant(topPkg, eventFlag)
            }

            // For any other flag the work ends once the view has been shown or the restart posted.
            if (!isResumeEvent(eventFlag)) return@withContext

            // make check box show after 500ms

            withContext(Dispatchers.IO) {
                delay(SCREEN_ON_DELAYED_TIME)
                val enable: Boolean = SpUtils.isPendantEnabled()
                if (pendantView != null && enable) {//界面可见
                    var pingStateData: String?
                    try {
                        // blockingGet holds this IO thread until the single result or an error
                        // arrives; an error is logged and treated as an empty string.
                        pingStateData = PingHelper().fetchPingInfo().blockingGet()
                    } catch (e: Throwable) {
                        Logger2.e(TAG, "resumePendantView pingStateData:", e)
                        pingStateData = ""
                    }
                    // Any value but "1" sends the event, for example "0", null, or the empty
                    // string set after a failed fetch.
                    if ("1" != pingStateData) {
                        controller.sendEventToJs(
                            "box_check_show",
                            eventFlag
                        )
                    }
                }
            }
        }

    }

    /**
     * Sends spine_init_finish_event to JS only when a pendant view exists; otherwise it logs and
     * stops.
     */
    private fun setInitFinishAction(context: Context, isWhiteList: Boolean, canShow: Boolean) {
        Logger2.i(
            TAG,
            "setInitFinishAction white list package: $isWhiteList ,isCanSHow : $canShow"
        )
        if (pendantView == null) {
            Logger2.e(TAG, "setInitFinishAction: pendantView == null")
            return
        }

        //JS侧挂件初始化完成回调
        controller.sendEventToJs("spine_init_finish_event")
    }

    /**
     * Called from the adapter's load callback once resources are ready.
     */
    private fun showCheck(context: Context) {
        Logger2.i(TAG, "showCheck   start")
        setInitFinishAction(context, true, SpUtils.isNoDisturbState())
    }


    /**
     * Collects every atlas/json pair found for the resource name and fails fast when there are
     * none. It then wraps the pairs, the sizes and the default animation in an adapter whose
     * callback finishes setup once the animations load.
     */
    private fun buildSpineAppAdapter(
        context: Context,
        spineViewFilePath: String,
        resPath: String,
        defaultAnimation: String,
        scaledSize: Size,
        spineSize: Size
    ): SpineApplicationAdapter {
        Logger2.i(
            TAG,
            "buildSpineAppAdapter: resPath=$resPath,spineViewFilePath=$spineViewFilePath"
        )
        // replace removes every "01" in the name, so "role01" is looked up as "role".
        val list = PendantUtil.getAllSpineResFilePath(
            spineViewFilePath,
            resPath.replace("01", "")
        )
        // Throwing here aborts createPendant before any view or window is made.
        if (list.size < 1) {
            throw IllegalStateException("spine动画文件不存在")
        }

        // Four is only the starting capacity; the list grows to hold every entry found.
        val spineResFilePaths: MutableList<SpineResFilePath> = ArrayList(4)
        for (map in list) {
            // Each entry's ".atlas" and ".json" values are paired; a missing key gives null in
            // that slot.
            spineResFilePaths.add(
                SpineResFilePath(
                    map[".atlas"],
                    map[".json"]
                )
            )
        }

        Logger2.i(TAG, "buildSpineAppAdapter: path=$spineResFilePaths")
        val spineAdapter = SpineApplicationAdapter(
            spineResFilePaths,
            scaledSize,
            spineSize,
            defaultAnimation
        )
        // load res finished callback
        spineAdapter.setListener(object : AbsSpineAppAdapter.AdapterCallback {
            // Sets loadResFinish first so onEvent starts accepting events. Only when a view exists
            // does it send the role id, finish the view's setup, enable touch, notify JS and tell
            // the manager the restart is complete.
            override fun onAnimationsLoaded(
                animations: List<String>,
                spineAnimations: ObjectArray<Skin>?
            ) {
                Logger2.i(TAG, "buildSpineAppAdapter initFinish")
                loadResFinish = true

                // pendantView 不为空才可以进行
                if (pendantView != null) {
                    controller.lifecycleHelper.sendRoleId(controller.roleId.toString())
                    pendantView!!.onLoadResFinished()
                    pendantView!!.setTouchListener()
                    showCheck(context)
                    controller.manager.onPendantRestartFinish()
                }
            }

            // Reattaches the content view when the adapter asks; does nothing when there is no
            // view.
            override fun resetView() {
                Logger2.i(TAG, "buildSpineAppAdapter resetView")
                pendantView?.reattachContentView()
            }
        })

        // Adapter errors go to the controller's error report instead of being thrown.
        spineAdapter.errorHandler = Consumer { e -> controller.reportError(e) }

        return spineAdapter
    }

    /**
     * Used by the clear_memory_action event.
     */
    private fun clearAnimationState() {
        controller.sendEventToJs("anim_clear_action_state")
    }

    /**
     * Creates the render view for the adapter with an 8-bit alpha channel, makes it translucent
     * and on top when it is a SurfaceView, and sizes it to scaledSize, centered.
     */
    private fun createSpineView(
        context: Context,
        spineAdapter: SpineApplicationAdapter,
        scaledSize: Size
    ): View {
        Logger2.i(TAG, "createSpineView")
        val config = SpineViewConfig()
        config.alphaBits = 8
        // Render errors go to the controller; the instance is stored in the field before it is
        // used.
        val view: c =
            c(context
            ) {
                Logger2.w(TAG, "createSpineView: onViewRenderError")
                controller.reportError(it)
            }.also {
                spineView = it
            }
        val spineView = view.v(spineAdapter, config)
        // Views of any other type keep their default pixel format and z-order.
        if (spineView is SurfaceView) {
            val surfaceView = spineView as SurfaceView
            surfaceView.holder.setFormat(PixelFormat.TRANSLUCENT)
            surfaceView.setZOrderOnTop(true)
        }

        spineView.layoutParams = WindowManager.LayoutParams(
            scaledSize.getWidth(),
            scaledSize.getHeight()
        ).apply { gravity = Gravity.CENTER }
        return spineView
    }

    fun hasPendantView(): Boolean = pendantView != null

    /**
     * Hides the pendant using sid, clears the box list, stops both clock timers and cancels any
     * prompt. It is used when another app comes to the front and when the wallpaper becomes
     * invisible.
     */
    fun onEnterApp(sid: String) {
        Logger2.i(TAG, "进入任意一个APP sid=$sid")
        notifyPendantSid(sid)
        clearBoxList() // 进入应用，清理盒子list数据
        pendantState.stopScreenClocks()
        pendantState.stopAbsClocks()
        controller.sendEventToJs(MSG_CANCEL_PROMPT)
    }

    /**
     * Resumes as though the launcher were on top whatever pkg is, since pkg is only logged, then
     * refreshes battery info.
     */
    fun onEnterWhiteListApp(pkg: String, eventFlag: String) {
        Logger2.d(
            TAG, "onEnterWhiteListApp() called with: sid = [$pkg]  回到桌面 : "
        )
        resumePendantView("com.android.launcher", eventFlag)

        BatteryHelper.getInstance().refreshBatteryInfo(context)
        // 挂件回到桌面记录数据
        ScreenDataManager.getInstance().requestSaveTimeIntoHome()
    }

    fun onViewDoubleClick(isStillPlay: Boolean) {
        Logger2.i(TAG, "onViewDoubleClick isStillPlay=$isStillPlay")
        // The flag is sent as the string "true" or "false".
        controller.sendEventToJs(
            "click_double_event",
            isStillPlay.toString()
        )
    }


    fun notifyPendantClick() {
        pendantView?.playRandomAnim()
    }

    /**
     * The lock covers only the launch; the checks run later inside the coroutine, in this order,
     * and the first one that fails logs why and stops the resume.
     */
    @Synchronized
    fun resumePendantView(topPkg: String, eventFlag: String) {
        ContextUtil.getApp().getScope().launch {
            Logger2.i(TAG, "resumePendantView")
            if (!Settings.canDrawOverlays(context)) {
                Logger2.w(
                    TAG,
                    "resumePendantView 无悬浮框权限，恢复挂件失败 eventFlag = $eventFlag"
                )
                return@launch
            }
            // Resume goes on only when isNoDisturbState() returns true, which the
            // do_not_disturb_close_event handler sets.
            if (!SpUtils.isNoDisturbState()) {
                Logger2.i(
                    TAG,
                    "resumePendantView 挂件免打扰开启中，恢复挂件失败 eventFlag = $eventFlag"
                )
                return@launch
            }
            // When no wallpaper is running, this check is skipped.
            if (IWallpaperApi.get().isRunning() && !IWallpaperApi.get().isVisible()) {
                Logger2.i(
                    TAG,
                    "resumePendantView 壁纸不可见，恢复挂件失败 eventFlag = $eventFlag"
                )
                return@launch
            }
            if ((NetworkUtil.isKeyguardLocked(context))) { //熄灭屏幕手机锁定
                Logger2.i(
                    TAG,
                    "resumePendantView 处于锁屏，恢复挂件失败 eventFlag = $eventFlag"
                )
                return@launch
            }
            resumePendantViewInternal(topPkg, eventFlag)
        }
    }

    fun setPendantLayoutParams(layoutParams: WindowManager.LayoutParams?) {
        pendantView?.setAnimWindowParams(layoutParams)
    }

    /**
     * Logs instead of failing when called before createPendant.
     */
    fun setIsRotating(isRotating: Boolean, isAuto: Boolean) {
        val spineAdapter = spineAdapter
        if (spineAdapter != null) {
            spineAdapter.toggleRotating(isRotating, isAuto)
        } else {
            Logger2.e(TAG, "setIsRotating spine, adapter is null")
        }
    }

    /**
     * Only the stop case acts: scale returns to 1 when rotation ends, while starting rotation
     * leaves scale as it is.
     */
    fun onRotatingChanged(isRotating: Boolean) {
        if (!isRotating) {
            setScalingFactor(1f)
        }
    }


    /**
     * Sets the rotating angle of the pendant.
     *
     * @param degree the rotating angle
     */
    fun setRotatingAngle(degree: Float) {
        val spineAdapter = spineAdapter
        if (spineAdapter != null) {
            spineAdapter.setRotateAngle(degree)
        } else {
            Logger2.e(TAG, "setRotatingAngle spine, adapter is null")
        }
    }

    /**
     * Sets the scaling factor of the pendant view.
     *
     * @param scalingFactor the scaling factor to be set
     */
    fun setScalingFactor(scalingFactor: Float) {
        // Both axes get the same factor, so 0.5 halves the drawn width and height of the animation
        // layer.
        val view = pendantView?.animLayer
        if (view != null) {
            view.scaleX = scalingFactor
            view.scaleY = scalingFactor
        } else {
            Logger2.e(TAG, "setScalingFactor view is null")
        }
    }

    /**
     * createPendant calls this right after building the view, passing the touch window params.
     */
    fun updatePendantParams(touchWindowParams: WindowManager.LayoutParams?) {
        pendantView?.initTouchPoint(touchWindowParams)
    }

    fun updatePendantFlags(touchWindowParams: WindowManager.LayoutParams?) {
        pendantView?.setTouchWindowParams(touchWindowParams)
    }

    /**
     * Starts the rotation animation for the pendant.
     *
     * @param param      information about the rotation animation
     * @param isAuto     whether the rotation mode is automatic
     * @param doOnEnd    a callback to run when the rotation animation finishes
     */
    fun startRotating(param: PendantAnimation, isAuto: Boolean, doOnEnd: () -> Unit) {
        // The old animator is cancelled inside a coroutine, so the cancel is queued before the
        // adapter check and happens even when the method returns early.
        val oldRotateAnimator = rotateAnimator
        scope.launch {
            oldRotateAnimator?.cancel()
        }
        val spineAdapter: SpineApplicationAdapter = spineAdapter ?: run {
            Logger2.e(TAG, "startRotating spine, adapter is null")
            return
        }
        Logger2.i(TAG, "start rotating $param")
        // The start listener turns rotation on and each update writes the angle. At the end,
        // rotation is switched off only when param.cancelOnEnd is set, while doOnEnd always runs.
        rotateAnimator = SpineAnimator(param) {
            addStartListener {
                spineAdapter.toggleRotating(true, isAuto)
            }
            addEndListener {
                if (param.cancelOnEnd) {
                    spineAdapter.toggleRotating(false, false)
                }
                doOnEnd()
            }
            addUpdateListener {
                spineAdapter.setRotateAngle(it)
            }
        }
        // The coroutine reads the field when it runs, so it starts whichever animator is stored at
        // that moment.
        scope.launch {
            rotateAnimator?.start()
        }
    }

    /**
     * Starts the scaling animation for the pendant view.
     *
     * @param param      information about the scaling animation
     * @param doOnEnd    a callback to run when the scaling animation finishes
     */
    fun startScaling(param: PendantAnimation, doOnEnd: () -> Unit) {
        // Follows the same cancel-then-replace pattern as startRotating, but needs no adapter,
        // since updates set the view's scale directly.
        val oldScaleAnimator = scaleAnimator
        scope.launch {
            oldScaleAnimator?.cancel()
        }

        Logger2.i(TAG, "start scaling $param")
        scaleAnimator = SpineAnimator(param) {
            addUpdateListener {
                setScalingFactor(it)
            }
            addEndListener { doOnEnd() }
        }
        scope.launch {
            scaleAnimator?.start()
        }
    }

    /**
     * Updates the window params and touch layer unless a view exists with dockingState -1; with no
     * view the null-safe calls do nothing.
     */
    fun afterInitFinish() {
        if (!(pendantView != null && pendantView!!.dockingState == -1)) {
            pendantView?.updateViewsWindowParams()
            pendantView?.updateTouchLayerLayout()
        }
        Logger2.i(TAG, "afterInitFinishAction done ")
    }

    fun syncDoNotDisturb(allowDisplay: Boolean) {
        // The broadcast is sent only when the start option's owner is "mine"; otherwise nothing
        // happens.
        if (controller.startOption.owner == "mine") {
            controller.sendPendantStateBroadcastForOplusSystem(allowDisplay)
        }
    }

    fun cancelRotating() {
        // runBlocking waits on the calling thread for the cancel to finish before clearing the
        // field and switching rotation off.
        runBlocking { rotateAnimator?.cancel() }
        rotateAnimator = null
        spineAdapter?.toggleRotating(false, false)
        Logger2.i(TAG, "cancelRotating")
    }

    fun cancelScaling() {
        runBlocking { scaleAnimator?.cancel() }
        scaleAnimator = null
        // The reset to scale 1 is posted to the main scope instead of run inline.
        scope.launch { setScalingFactor(1f) }

        Logger2.i(TAG, "cancelScaling")
    }

    /**
     * No thread mode is given, so EventBus delivers on the posting thread. Any exception from a
     * branch is logged and does not reach the bus.
     */
    @Subscribe
    fun onEvent(actionBean: EventActionBean) {
        Logger2.i(TAG, "onEvent: $actionBean")
        if (!loadResFinish) {
            Logger2.w(
                TAG,
                "onEvent ignored, loadResFinish = false,  event=$actionBean"
            )
            return
        }
        if (pendantView == null) {
            Logger2.e(TAG, "onEvent but pendantView is NULL ,$actionBean")
            return
        }
        try {
            when (actionBean.eventFlag) {
                "do_not_disturb_open_event" -> {
                    Logger2.i(
                        TAG,
                        " 免打扰开关 打开"
                    )
                    // Opening do-not-disturb broadcasts that display is not allowed, stops showing
                    // on the lock screen, hides the pendant and sets pendant state 3.
                    syncDoNotDisturb(false)
                    floatWinMgr.setShowWhenLocked(false) //锁屏
                    notifyPendantSid("免打扰")
                    controller.updatePendantState(3)
                }

                "do_not_disturb_close_event" -> {
                    Logger2.i(TAG, "免打扰开关 关闭   ")
                    syncDoNotDisturb(true)
                    BatteryHelper.getInstance()
                        .refreshBatteryInfo(context)
                    // Closing stores true, the value resumePendantView requires before it will
                    // resume.
                    SpUtils.setNoDisturbState(true)
                }

                "ini_phone_event" -> {
                    Logger2.i(
                        TAG,
                        "挂件事件触发  "
                    )
                    val eventData = actionBean.eventData
                    // Payloads of any other type are ignored without a log.
                    if (eventData is InteractionEventType) {
                        controller.sendEventToJs(
                            "ini_phone_event",
                            eventData.value
                        )
                    }
                }

                "clear_memory_action" -> {
                    Logger2.i(TAG, "clear_memory_action_key   清理内存 ")
                    clearAnimationState()
                }

                "screen_off_event" -> {
                    Logger2.i(TAG, "onEvent 锁屏 " + actionBean.eventFlag)
                    // Performs the same steps as onEnterApp with sid "锁屏", and also turns off
                    // show-when-locked.
                    floatWinMgr.setShowWhenLocked(false) //锁屏
                    notifyPendantSid("锁屏")
                    clearBoxList()// 锁屏，清理盒子list数据
                    pendantState.stopScreenClocks()
                    pendantState.stopAbsClocks()
                    controller.sendEventToJs(MSG_CANCEL_PROMPT)
                }

                "screen_on_event" -> {
                    Logger2.i(
                        TAG,
                        "onEvent 亮屏 " + actionBean.eventFlag
                    )
                }

                "USER_PRESENT" -> {
                    Logger2.i(TAG, "onEvent 解锁 " + actionBean.eventFlag)
                    // Waits 500 ms after saving home time, then resumes. Because the flag is
                    // USER_PRESENT, resumePendantViewInternal runs its box check after a further
                    // 500 ms.
                    controller.manager.coroutineScope.launch {
                        try {
                            ScreenDataManager.getInstance()
                                .requestSaveTimeIntoHome()
                            delay(SCREEN_ON_DELAYED_TIME)
                            resumePendantView(
                                "com.android.launcher",
                                "USER_PRESENT"
                            )
                        } catch (e: Throwable) {
                            Logger2.e(TAG, "onEvent: SCREEN_ON_EVENT check again", e)
                        }
                    }
                }

                "show_te_shu_qi_pao" -> controller.sendEventToJs(
                    "box_show_special",
                    actionBean.eventData
                )

                "bigActResult" -> {
                    Logger2.i(
                        TAG,
                        actionBean.eventFlag + " 壁纸通知挂件，大表演是否成功"
                    )
                    val type = actionBean.jsonData
                    // jsonData "-1" maps to special box 8 and "-2" maps to 12; any other value
                    // sends nothing.
                    if ("-1" == type) {
                        controller.sendEventToJs("box_show_special", 8)
                    } else if ("-2" == type) {
                        controller.sendEventToJs("box_show_special", 12)
                    }
                }

                "EVENT_WALLPAPER_VISIBLE_CHANGE" -> {
                    Logger2.i(
                        TAG,
                        "onEvent: EVENT_WALLPAPER_VISIBLE_CHANGE " + actionBean.jsonData
                    )
                    // Only the exact string "true" counts as visible; anything else, null
                    // included, hides the pendant.
                    if ("true" == actionBean.jsonData) {
                        onEnterWhiteListApp("com.android.launcher", "exit_app")
                    } else {
                        onEnterApp("EVENT_WALLPAPER_VISIBLE_CHANGE")
                    }
                }

                else -> Logger2.i(
                    TAG,
                    "switch default eventFlag  " + actionBean.eventFlag
                )
            }
        } catch (e: Exception) {
            Logger2.e(TAG, "onEvent: ", e)
        }
    }


    @Synchronized
    fun clearBoxList() {
        // 跟js沟通,清理盒子list数据
        controller.sendEventToJs("box_clear_list")
    }

    /**
     * Builds the adapter, which throws when no files exist, then the render view and the
     * PendantView. It then pushes the touch and animation window params, adds the views and
     * registers on EventBus. Last, when a wallpaper is running, it checks visibility in the
     * background and hides the pendant if the wallpaper is not visible.
     */
    fun createPendant(
        floatWindowMgr: PendantWindowManager,
        cfg: CreateViewCfg,
        params: PendantWindowParams
    ) {
        val defaultAnimation = cfg.defaultAnimation
        Logger2.i(
            TAG,
            "createPendant : iniPendant roleId=${pendantManager.getUserInfo()?.roleID} ,defaultAnimation: $defaultAnimation "
        )
        val spineResPath = cfg.spineResPath
        val spineResName = cfg.spineResName
        val spineAdapter = buildSpineAppAdapter(
            context,
            spineResPath,
            spineResName,
            defaultAnimation,
            params.scaledSize,
            params.spineSize
        )
        this.spineAdapter = spineAdapter
        val spineView = createSpineView(context, spineAdapter, params.scaledSize)
        pendantView = PendantView(
            controller,
            floatWindowMgr,
            this,
            params,
            cfg,
            spineAdapter,
            spineView
        )
        updatePendantParams(floatWinMgr.touchWindowParams)
        updatePendantFlags(floatWinMgr.touchWindowParams)
        setPendantLayoutParams(floatWinMgr.animWindowParams)
        pendantView!!.createAndAddViewsToWindowManager()

        // The isRegistered check stops a second createPendant from registering twice, which
        // EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }

        //非壁纸显示挂件时，检测壁纸是否可见
        if (IWallpaperApi.get().isRunning()) {
            pendantManager.backgroundScope.launch {
                try {
                    // Visibility is queried off the main thread, and only the hide switches back
                    // to Main.
                    if (!IWallpaperApi.get().isVisible()) {
                        withContext(Dispatchers.Main) {
                            Logger2.d(
                                TAG,
                                "createPendant: 壁纸运行中且不可见， 隐藏挂件。"
                            )
                            notifyPendantSid("launch_but_wallpaper_not_visible")
                        }
                    }
                } catch (e: Throwable) {
                    Logger2.e(TAG, "createPendant: ", e)
                }
            }
        }

        GuideUtil.recordStartTime()
        controller.sendViewEvent("pendant_show")
    }

    fun destroy() {
        Logger2.i(TAG, "DESTROY!!")
        // Unregistering first stops new events from reaching views that are being torn down.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        spineView?.t()
        spineView = null
        pendantView?.destroy()

        try {
            // After this cancel, launches on scope from startRotating, startScaling or
            // cancelScaling no longer run; any error thrown here is ignored.
            scope.cancel()
        } catch (e: Throwable) {
        }

        disposable?.dispose()
    }

    fun dockToNearScreenSide() {
        Logger2.i(
            TAG,
            "dockToNearScreenSide dockingState = " + pendantView?.dockingState
        )
        // Docks only when a view exists, its dockingState is -1 and the pendant is enabled.
        if (pendantView != null && pendantView!!.dockingState == -1 && SpUtils.isPendantEnabled()) {
            pendantView?.dockingToNearEdge()
        }
    }

    //挂件隐藏调用
    @Synchronized
    fun notifyPendantSid(sid: String) {
        // Every hide path here ends in this call, with sid as the reason string, for example "锁屏"
        // or "免打扰".
        pendantView?.hidePendant(sid)
    }

}
