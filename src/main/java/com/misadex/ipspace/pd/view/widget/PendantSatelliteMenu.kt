/*
 * Builds, opens and closes a radial menu of action buttons anchored to the pendant's animation
 * layer, and removes the separate interaction pop views from the window manager. show() builds the
 * menu on demand through buildSatelliteMenu, createSubButtons and buildCommonActionBtn. It then
 * closes the menu if it is already open; otherwise showMenu opens it and starts a 5-second
 * auto-close job. The open and close listeners run each button's firstButton and secondButton
 * actions, which start and stop that button's animations. The close listener also clears
 * satelliteMenu, so the next show() builds a fresh menu from the parameters it is given.
 */
package com.misadex.ipspace.pd.view.widget

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.util.Consumer
import app.util.BitmapUtil
import listener.ActionButtonBuilder
import com.misadex.ipspace.pd.R
import com.misadex.ipspace.pd.controller.appswitch.AppSwitchHandler
import com.misadex.ipspace.pd.view.helper.ScaleUtil
import com.misadex.ipspace.pd.view.pojo.ClickActionBean
import com.misadex.ipspace.pd.view.pojo.SatelliteMenuParam
import com.misadex.ipspace.pd.view.pojo.SatelliteSubAction
import com.wx.desktop.common.ini.bean.IniMenuOffset
import com.wx.desktop.common.track.Tracker
import com.wx.desktop.common.util.ImageScaleUtil
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import logging.AppLogger
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.max

/**
 * 挂件卫星菜单管理（创建/显示/隐藏）
 */
class PendantSatelliteMenu(
    val context: Context,
    val pendantView: PendantView,
) {
    /**
     * Null until show() builds it; runCloseActions sets it back to null, so the menu is rebuilt
     * after every close.
     */
    private var satelliteMenu: SatelliteMenu? = null
    private var iniMenuOffset: IniMenuOffset? = null
    private var interactLayout: LinearLayout? = null
    private var popView: View? = null
    private var interactJob: Job? = null
    /**
     * Auto-close timer started by showMenu; showMenu, dismissMenu and closePopupWindow all cancel
     * it, so at most one timer is pending.
     */
    private var menuJob: Job? = null
    /**
     * getAndSet(false) checks and clears the flag in one step, so removeLoverPopViews calls
     * removeView at most once for each time the flag is set.
     */
    private val popViewAttached = AtomicBoolean(false)
    private val layoutAttached = AtomicBoolean(false)

    /**
     * Close listener: runs each SubActionButton's secondButton, which cancels its delayed scale
     * job and stops its animation, then drops the menu reference so show() rebuilds it.
     */
    private fun runCloseActions(menu: SatelliteMenu) {
        val subItems = menu.subItems
        // 遍历子项并执行每个 SubActionButton 的第二个按钮行为
        for (subActionItem in subItems) {
            (subActionItem.view as? SubActionButton)?.secondButton?.run()
        }
        satelliteMenu = null
    }

    /**
     * Open listener: runs each SubActionButton's firstButton, which may start a delayed scale
     * animation or cooldown progress for that button.
     */
    private fun runOpenActions(menu: SatelliteMenu) {
        AppLogger.i("PendantSatelliteMenu", "onMyPendantSatelliteMenuOpen: ")
        menu.subItems.forEach { subActionItem ->
            (subActionItem.view as? SubActionButton)?.firstButton?.run()
        }
    }

    /**
     * 显示卫星菜单（根据设定的角度与半径展开按钮）
     */
    private fun showMenu(menuParam: SatelliteMenuParam) {
        AppLogger.i(
            "PendantSatelliteMenu",
            "showSatelliteMenu: found iniMenuOffset: ${iniMenuOffset != null}"
        )

        // show() only reaches here after confirming satelliteMenu is non-null.
        val menu = satelliteMenu!!
        val firstItemSize = menu.firstItemSize
        val maxWindowSize = max(PendantView.viewWidth, PendantView.viewHeight)
        val maxItemSize = max(firstItemSize[0], firstItemSize[1])
        // Integer math: with a 300x400 view and a 120x100 first item, (400 + 120) / 2 = 260, minus
        // scaleRadius(context, 30); this is smaller than the radius set at build time.
        val radius = (maxWindowSize + maxItemSize) / 2 - ScaleUtil.scaleRadius(context, 30)

        AppLogger.d(
            "PendantSatelliteMenu",
            "showMenuWithOffsetConfig: ${menuJob == null}"
        )
        // Replaces any earlier timer so reopening restarts the 5-second countdown.
        menuJob?.cancel()
        menuJob = pendantView.spineViewManager.scope.launch {
            try {
                delay(5 * 1000)
                AppLogger.i("PendantSatelliteMenu", "showMenuWithOffsetConfig: delay close menu")
                closeMenu()
            } catch (e: Throwable) {
                // Cancelling menuJob from a close path lands here and is logged at info level; any
                // other error is logged as a warning.
                if (e is CancellationException) {
                    AppLogger.i("PendantSatelliteMenu", "showMenuWithOffsetConfig: delay cancelled")
                } else {
                    AppLogger.w("PendantSatelliteMenu", "showMenuWithOffsetConfig: $e")
                }
            }
        }

        // These angles override the 225–315 defaults set in createSatelliteMenu on every show.
        menu.setStartAngle(menuParam.startAngle)
        menu.setEndAngle(menuParam.endAngle)
        menu.setRadius(radius)
        // Each offset is converted with toInt before being passed to open.
        menu.open(
            true,
            menuParam.type,
            pendantView.isMoving,
            menuParam.offsetArray.map {
                it.toInt()
            }.toIntArray()
        )
        // The exposure event lists every action in menuParam, including a type-3 action that
        // createSubButtons hid.
        trackActions(menuParam.actions)
    }

    /**
     * 上报二级功能点击埋点。
     */
    private fun trackFunctionClick(subAction: SatelliteSubAction) {
        Tracker.trackEvent(
            "gua",
            "interactApp",
            "pendant_function_btn",
            Tracker.clickParams("empty").toMutableMap().apply {
                // The click event carries the type name of the button that was pressed.
                this["function"] = subAction.getTypeName()
            })
    }

    /**
     * 上报二级功能曝光埋点。
     */
    private fun trackActions(actions: List<SatelliteSubAction>) {
        Tracker.trackEvent(
            "gua",
            "interactApp",
            "pendant_function",
            Tracker.viewParams("empty").toMutableMap().apply {
                this["function"] = actions.map { it.getTypeName() }.joinToString(",")
            })
    }

    /**
     * 通用构建二级菜单按钮。
     */
    private fun buildCommonActionBtn(
        builder: SubActionButton.Builder,
        subAction: SatelliteSubAction,
        clickActionBean: ClickActionBean?,
        publicResPath: String
    ): SubActionButton {
        // Inflated with no parent; the shared builder is given this view and builds a new
        // SubActionButton each call.
        val button = LayoutInflater.from(context)
            .inflate(R.layout.layout_popup_sub_action, null)
        val subActionBtn = builder.setView(button).build()
        AppLogger.d("PendantSatelliteMenu", "buildCommonActionBtn: action $subAction")
        // The layout must contain btn_img, or this throws.
        val btnIcon = button.findViewById<ImageView>(R.id.btn_img)!!
        val cdView = button.findViewById<ColdTimeView>(R.id.cold_time_view)
        var scaleUtil: ImageScaleUtil? = null
        var scaleJob: Job? = null

        // The icon path is plain concatenation with no separator added, e.g. "res/" + "a.png"
        // gives "res/a.png"; it is requested at 100x100.
        val bitmap = BitmapUtil.getBitmapForDpi(
            publicResPath + subAction.iconPath,
            100, 100
        )
        if (bitmap != null) {
            btnIcon.setImageBitmap(bitmap)
        } else {
            btnIcon.setImageResource(getFallbackIcon(subAction.type))
            AppLogger.w(
                "PendantSatelliteMenu",
                "buildCommonActionBtn: action img fallback to default, type: ${subAction.type}"
            )
        }

        // Sends the click with the action type and jumpType, which is 0 when no ClickActionBean
        // was given; type 3 also calls sendToBiZi with the cooldown view and icon; the menu closes
        // last.
        val onclickAction = {
            pendantView.pendantController.sendSatelliteSubMenuClick(
                subAction.type,
                clickActionBean?.jumpType ?: 0
            )
            if (subAction.type == 3) {
                pendantView.windowStateHelper.sendToBiZi(
                    pendantView.pendantController,
                    cdView,
                    btnIcon
                )
            }
            closeMenu()
        }
        subActionBtn.setOnClickListener {
            // With isClickScale set, onclickAction is handed to the scale animation instead of
            // being run directly; the click is tracked straight away in both cases.
            if (subAction.isClickScale) {
                ImageScaleUtil().startScaleAnimation(context, btnIcon, onclickAction)
            } else {
                onclickAction()
            }
            trackFunctionClick(subAction)
        }

        // Runs on menu open. Type 0 with isScaleMenu starts a repeating scale after 500 ms. Type 3
        // starts cooldown progress after 100 ms while isReFlushing() is true. scaleUtil and
        // scaleJob are shared with secondButton through the closure.
        subActionBtn.firstButton = ActionButtonBuilder {
            // onMenuOpen
            if (subAction.type == 0
                && clickActionBean?.isScaleMenu == true) {
                scaleUtil = ImageScaleUtil()
                scaleJob = pendantView.spineViewManager.scope.launch {
                    try {
                        delay(500)
                        scaleUtil?.startRepeatableScaleAnimation(context, btnIcon, null, true)
                    } catch (e: Throwable) {
                        AppLogger.i(
                            "PendantSatelliteMenu",
                            "homeActionBtn onMenuOpen run: delay cancelled? $e"
                        )
                    }
                }
            }

            if (subAction.type == 3
                && pendantView.windowStateHelper.isReFlushing()
            ) {
                AppLogger.d(
                    "PendantSatelliteMenu",
                    "buildCommonActionBtn: showActionBtn onMenuOpen " +
                            "apply code view"
                )
                pendantView.spineViewManager.scope.launch {
                    try {
                        delay(100)
                        pendantView.windowStateHelper.startProgress(cdView, btnIcon)
                    } catch (e: Throwable) {
                        AppLogger.e(
                            "PendantSatelliteMenu",
                            "run: setCdView",
                            e
                        )
                    }
                }
            }
        }

        // Runs on menu close: cancels a scale job still waiting out its delay and stops an
        // animation already running.
        subActionBtn.secondButton = ActionButtonBuilder {
            // onMenuClose
            scaleJob?.cancel()
            scaleJob = null
            scaleUtil?.stopAnimation()
        }

        return subActionBtn
    }

    /**
     * 按钮图标资源缺失时的本地兜底图。
     */
    private fun getFallbackIcon(subType: Int): Int {
        // Unknown types get the same icon as type 2.
        return when (subType) {
            0 -> R.mipmap.bt_gj_jy03_with_txt
            1 -> R.mipmap.bt_gj_tb_with_txt
            2 -> R.mipmap.bt_gj_sz
            3 -> R.mipmap.bt_gj_by_with_txt
            else -> R.mipmap.bt_gj_sz
        }
    }

    private fun onMenuOpenCallback(satelliteMenu: SatelliteMenu) {
        runOpenActions(satelliteMenu)
    }

    private fun onMenuCloseCallback(satelliteMenu: SatelliteMenu) {
        runCloseActions(satelliteMenu)
    }

    /**
     * 根据二级功能定义构建多个 `SubActionButton`。
     */
    private fun createSubButtons(
        clickAction: ClickActionBean?,
        pendantType: String,
        menuParam: SatelliteMenuParam
    ): Array<SubActionButton> {
        // += copies the array, adding one element per kept button.
        var subButtons: Array<SubActionButton> = emptyArray()
        val builder = SubActionButton.Builder(context)
        // Read once per build, so every type-3 button in this build is treated the same way.
        val isLockOnPictorial = AppSwitchHandler.isOnPictorial()

        for (subAction in menuParam.actions) {
            val btnLayout =
                buildCommonActionBtn(
                    builder, subAction, clickAction,
                    menuParam.publicResPath
                )
            // Under the pictorial lock, the type-3 button is still built with its listeners, then
            // hidden and left out of the menu.
            if (isLockOnPictorial && subAction.type == 3) {
                btnLayout.visibility = View.GONE
                continue
            }
            subButtons += btnLayout
        }
        return subButtons
    }

    /**
     * 构建卫星菜单并绑定动作与回调。
     */
    private fun buildSatelliteMenu(
        clickAction: ClickActionBean?,
        pendantType: String,
        menuParam: SatelliteMenuParam
    ) {
        AppLogger.d(
            "PendantSatelliteMenu",
            "buildSatelliteMenu type=$pendantType ClickAction=$clickAction "
        )
        val builder = SatelliteMenu.Builder(context)
        val subButtons = createSubButtons(clickAction, pendantType, menuParam)

        // With no buttons, satelliteMenu stays null; show() checks for this and returns.
        if (subButtons.isEmpty()) {
            AppLogger.e("PendantSatelliteMenu", "buildSatelliteMenu: empty buttons list.")
            return
        }
        val maxWindowSize = max(PendantView.viewWidth, PendantView.viewHeight)
        // Sized from the first button's layout params: a 300x400 view and a 120x100 item give (400
        // + 120) / 2 = 260.
        val maxItemSize = max(subButtons[0].layoutParams.width, subButtons[0].layoutParams.height)
        val radius = (maxWindowSize + maxItemSize) / 2
        builder.addSubActions(subButtons)
        // The method references become androidx Consumer instances for the open and close
        // listeners.
        satelliteMenu =
            createSatelliteMenu(
                builder,
                radius,
                ::onMenuOpenCallback,
                ::onMenuCloseCallback,
            )
    }

    /**
     * 使用卫星菜单 Builder 构建具体菜单实例。
     */
    private fun createSatelliteMenu(
        builder: SatelliteMenu.Builder,
        radius: Int,
        onMenuOpen: Consumer<SatelliteMenu>,
        onMenuClose: Consumer<SatelliteMenu>
    ): SatelliteMenu {
        AppLogger.i("PendantSatelliteMenu", "buildSatelliteMenu: radius=$radius")

        // Anchored to animLayer; showMenu replaces the angles and radius before each open.
        return builder
            .setStartAngle(225)
            .setEndAngle(315)
            .setRadius(radius)
            .setOnOpenListener(onMenuOpen)
            .setOnCloseListener(onMenuClose)
            .setAnchorView(pendantView.animLayer)
            .setDebugHighlight(false)
            .setBarHeight(pendantView.barHeight)
            .build()
    }

    /**
     * 展示二级菜单入口，必要时先完成菜单构建。
     */
    fun show(
        clickAction: ClickActionBean?,
        pendantType: String,
        menuParam: SatelliteMenuParam
    ) {
        AppLogger.i("PendantSatelliteMenu", "show: $clickAction")
        // Without the animation layer, nothing is built or shown.
        if (pendantView.animLayer == null) {
            AppLogger.e("PendantSatelliteMenu", "show 动画层不存在，无法显示卫星菜单")
            return
        }

        // A build that throws is logged and ends this call, leaving satelliteMenu null.
        if (satelliteMenu == null) {
            try {
                buildSatelliteMenu(clickAction, pendantType, menuParam)
            } catch (exception: Exception) {
                AppLogger.e("PendantSatelliteMenu", "show", exception)
                return
            }
            // 没有可显示的按钮时菜单未构建
            if (satelliteMenu == null) {
                return
            }
        }

        // Calling show() while the menu is open closes it instead, so repeated calls toggle the
        // menu.
        if (isSatelliteMenuShowing()) {
            AppLogger.i("PendantSatelliteMenu", "show: close showing menu")
            closeMenu()
            return
        }
        showMenu(menuParam)
    }

    /**
     * 关闭卫星菜单，取消自动关闭任务并隐藏交互菜单。
     */
    fun dismissMenu(isCancelable: Boolean, isFriendlyCollapse: Boolean) {
        // Stops the auto-close timer first so it cannot fire again after this dismissal; collapse
        // is only called when the menu is open.
        menuJob?.cancel()
        menuJob = null
        hideLoverInteractMenu()
        satelliteMenu?.let {
            if (it.isOpen) {
                it.collapse(isCancelable, isFriendlyCollapse)
            }
        }
    }

    /**
     * 使用默认动画参数关闭卫星菜单。
     */
    fun closeMenu() {
        // A friendly collapse is requested only while the pendant is moving.
        dismissMenu(true, pendantView.isMoving)
    }

    /**
     * 关闭卫星菜单，并隐藏交互菜单。
     */
    fun closePopupWindow() {
        // Unlike dismissMenu, this calls close(false) whether or not the menu reports itself open.
        menuJob?.cancel()
        menuJob = null
        hideLoverInteractMenu()
        satelliteMenu?.run {
            AppLogger.i("PendantSatelliteMenu", "closePopupWindow: 关闭卫星菜单")
            close(false)
        }
    }

    /**
     * 延时 5 秒后隐藏交互弹窗。
     */
    private suspend fun closeLoverPopMenuDelayed() {
        // After 5 seconds, removes the pop views and clears interactJob. If the wait is cancelled,
        // the exception is caught and logged, and interactJob is not cleared here.
        try {
            delay((5 * 1000).toLong())
            removeLoverPopViews()
            interactJob = null
        } catch (e: Throwable) {
            AppLogger.w(
                "PendantSatelliteMenu",
                "closeLoverInteractMenuDelayed: cancelled? $e"
            )
        }
    }

    /**
     * 隐藏交互功能并移除对应弹窗视图。
     */
    private fun hideLoverInteractMenu() {
        // Does nothing unless popView is set; it cancels a pending delayed close before removing
        // the views.
        if (popView != null) {
            AppLogger.i("PendantSatelliteMenu", "hideLoverInteractMenu: ")
            interactJob?.cancel()
            interactJob = null
            removeLoverPopViews()
        }
    }

    /**
     * 移除交互弹窗。
     */
    private fun removeLoverPopViews() {
        AppLogger.i("PendantSatelliteMenu", "hideLoverPendantInteractPopMenu: ")
        // The flag is cleared even when popView is already null.
        if (popViewAttached.getAndSet(false)) {
            popView?.let {
                pendantView.windowManager.removeView(it)
                popView = null
            }
        }
        if (layoutAttached.getAndSet(false)) {
            interactLayout?.let {
                pendantView.windowManager.removeView(it)
                interactLayout = null
            }
        }
    }

    /**
     * 隐藏交互功能弹窗视图。
     */
    fun removeLoverPopView() {
        // Removes popView from the window without clearing popViewAttached or popView.
        if (popViewAttached.get()) {
            popView?.let { pendantView.windowManager.removeView(it) }
        }
    }

    /**
     * False when no menu has been built or it was cleared on close.
     */
    fun isSatelliteMenuShowing(): Boolean = satelliteMenu?.isOpen == true
}
