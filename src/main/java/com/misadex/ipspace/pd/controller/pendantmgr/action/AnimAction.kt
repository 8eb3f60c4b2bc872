/*
 * Chooses and plays the pendant's animation from its current state, and shows speech bubbles when
 * certain animations end. showCommAnim is the main path: it refreshes the state manager and the
 * charge flag, resets and updates the pendant state, handles low power, then picks dragging,
 * guide, a StatusChecker result, or a base resource chosen by docking state. Animations started
 * with an end callback (activation, clear, story, non-looping state) continue in onComplete or a
 * private handler, which launches on the host scope to refresh or fill the bubble. Several entry
 * points return early once markDestroyed has set its flag.
 */
package com.misadex.ipspace.pd.controller.pendantmgr.action

import android.text.TextUtils
import android.view.View
import com.misadex.ipspace.pd.controller.PendantController
import com.misadex.ipspace.pd.controller.pendantmgr.statuscheck.StatusChecker
import com.misadex.ipspace.pd.model.PendantModel
import com.misadex.ipspace.pd.view.helper.isCtaPassed
import com.misadex.ipspace.pd.view.widget.PendantView
import com.wx.desktop.common.ini.bean.IniPendant
import com.wx.desktop.common.ini.bean.IniStoryContent
import com.wx.desktop.common.util.BroadcastDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import n0.Tracer
import o1.PendantUtil
import p1.AnimationEndCallback
import q1.BoxBean
import logging.Logger3

/**
 * 根据当前挂件状态驱动具体的动画播放流程
 */
class AnimAction(val pendantView: PendantView) : AnimationEndCallback {
    /**
     * Controller, model, config and scope are captured once at construction from the view; later
     * replacement on the view is not seen here.
     */
    private val controller: PendantController = pendantView.controller
    private val model: PendantModel = controller.model
    private val config: IniPendant = model.iniPendant
    /**
     * End handlers and the guide opening launch their work on this scope and catch and log any
     * Throwable inside the launched block.
     */
    private val scope: CoroutineScope = pendantView.host.scope

    /**
     * Set only by markDestroyed and never cleared.
     */
    private var destroyed = false

    /**
     * End handler for the story animation started in playStoryAction; when destroyed it reports,
     * then still launches the refresh.
     */
    private fun onPlayStoryAnimEnd(animationName: String) {
        if (destroyed) {
            Logger3.issueReporter.report("playStoryAction AnimationEndCBack when destroyed.")
        }
        scope.launch {
            try {
                refreshFrom("playStoryAction")
            } catch (e: Throwable) {
                Logger3.logger.e(TAG, "playStoryAction: ", e)
            }
        }
    }

    /**
     * Asks a fresh StatusChecker for the state. A looping state plays directly, as a side
     * animation when docked at 31 (direction 1) or 32 (direction 0); a non-looping one plays with
     * this object as end callback. Returns false when a state was found and true after falling
     * back to showBaseRes; showCommAnim hands that to Tracer.report.
     */
    private fun recomputeAnimation(): Boolean {
        val chooser = StatusChecker(controller)
        val state = chooser.check()
        return if (state != null) {
            Logger3.logger.i(TAG, "recomputeAnimationByState showAnim  ${state?.animName} ,isLoop : ${state?.loop}")
            if (state?.loop == true) {
                when (pendantView.dockingState) {
                    31 -> pendantView.playSideAnim(1, state.animName)
                    32 -> pendantView.playSideAnim(0, state.animName)
                    else -> pendantView.playAnim(state.animName)
                }
            } else {
                // onComplete receives the end of this animation and refreshes the bubble.
                pendantView.playAnimWithListener(state.animName, this)
            }
            false
        } else {
            Logger3.logger.i(TAG, "recomputeAnimationByState showBaseRes")
            showBaseRes()
            true
        }
    }

    /**
     * Every end handler funnels through here; only the logged tag differs.
     */
    private fun refreshFrom(tag: String) {
        Logger3.logger.i(TAG, "refresh from :${tag}")
        pendantView.bubbleView.refresh()
    }

    /**
     * Runs after activatIngRes ends: looks up the dialogue for activatIngTxt, shows it in a bubble
     * if found, then refreshes whether or not it was found.
     */
    private fun onActivateAnimEnd(animationName: String) {
        if (destroyed) {
            Logger3.issueReporter.report("showActivateIngRes  AnimationEndCBack destroyed")
        }
        scope.launch {
            try {

                val iniDialogue = model.config.findIniDialogue(config.activatIngTxt)
                if (iniDialogue == null) {
                    Logger3.logger.w(TAG, "showActivateIngRes  iniDialogue 唤醒文案 = null")
                } else {
                    // Same arguments as the clear bubble in onClearAnimEnd; the story bubble
                    // differs only in its seventh argument, 1 instead of 0.
                    val boxBean = BoxBean(
                        1,
                        iniDialogue.des1,
                        iniDialogue.res,
                        3,
                        0,
                        1,
                        0,
                        ""
                    )
                    pendantView.bubbleView.show(boxBean)
                    Logger3.logger.i(TAG, "showActivateIngRes 唤醒文案:${iniDialogue.des1}")
                }
                refreshFrom("showActivateIngRes")
            } catch (e: Throwable) {
                Logger3.logger.e(TAG, "showActivateIngRes: ", e)
            }
        }
    }

    /**
     * With dockingState -1 it plays activatIngRes and continues in onActivateAnimEnd. Any other
     * value plays the docking or docking-sleep animation through checkDockingState, with no end
     * callback, so no activation text appears.
     */
    fun showActivateIngRes() {
        Logger3.logger.i(TAG, "showActivateIngRes dockingState : ${pendantView.dockingState}")
        if (pendantView.dockingState == -1) {
            // When the CTA check fails, activatIngRes is skipped so the home jump takes
            // priority.
            if (!isCtaPassed(pendantView, pendantView.controller.view, pendantView.context)) {
            // 有CTA未通过，优先跳转进小窝
                Logger3.logger.e(TAG, "showActivateIngRes 有CTA未通过，优先跳转进小窝")
                return
            }
            doActionAnimationAddListener(config.activatIngRes, ::onActivateAnimEnd)
        } else {
            checkDockingState(pendantView.dockingState)
        }
    }

    /**
     * A GONE view skips all of showCommAnim, including the state and charge updates.
     */
    fun showAnim() {
        if (pendantView.visibility == View.GONE) {
            Logger3.logger.w(TAG, "showAnim  不显示动画 pendantView 未显示")
            return
        }
        showCommAnim()
    }

    /**
     * 根据当前状态播放动画：低电量、拖拽、等待激活、靠边或普通状态
     */
    @Synchronized
    fun showCommAnim() {
        // After markDestroyed the call is logged with a stack trace and nothing is refreshed or
        // reported to Tracer.
        if (destroyed) {
            Logger3.logger.e(
                TAG,
                "showCommAnim: ", RuntimeException("showCommAnim when destroyed.")
            )
            return
        }
        // Stays false unless the activated, not-dragging branch reaches recomputeAnimation and it
        // returns true; an exception keeps the current value and Tracer.report still runs after
        // the catch.
        var delivered = false
        try {
            // The state manager is refreshed and the charge flag written into it before the
            // pendant state is reset and the view refreshed.
            model.pendantStateMgr.refresh()
            updateChargeState()
            model.pendantState.reset()
            pendantView.refreshView()
            // Visibility is checked again after refreshView; returning here leaves from inside the
            // try, so Tracer.report is skipped as well.
            if (pendantView.visibility == View.GONE) {
                Logger3.logger.e(TAG, "showCommAnim pendantViewView.GONE return")
                return
            }
            model.pendantState.update()

            Logger3.logger.i(
                TAG,
                ", showCommAnim Visibility() : ${pendantView.visibility},isDragState: ${model.pendantState.dragging} " +
                        ", getIsActivate() : ${model.controller.view.activation.isActivate()}"
            )
            // 低电量时处理
            if (BroadcastDispatcher.getInstance().isLowPower()) {
                // In low power the keep-side flag is set and doLowPowerAction may hide the
                // pendant.
                model.pendantState.keepSideChanged(true)
                doLowPowerAction()
            } else {
                Logger3.logger.i(
                    TAG,
                    "showCommAnim 低电时没有被拖出检查：isKeepSideOnLowerPower ${model.pendantState.keepSideOnLowPower}"
                )
                // Out of low power, a keep-side flag still set from before clears the low-power
                // hidden flag and restores the earlier position; keep-side and low-power-shown are
                // then cleared in every case.
                if (model.pendantState.keepSideOnLowPower) {
                    Logger3.logger.i(
                        TAG,
                        "showCommAnim 低电时没有被拖出来过时，需要显示在低电前的位置"
                    )
                    model.pendantState.lowPowerHiddenChanged(false)
                    pendantView.restoreLowPowerPos()
                }
                model.pendantState.keepSideChanged(false)
                model.pendantState.lowPowerShownChanged(false)
            }
            // Dragging wins over activation: resources are cleared, then an activated pendant
            // plays dragLoop and an inactive one closes the guide. Not dragging and not activated
            // opens the guide only in special mode, otherwise nothing plays.
            if (model.pendantState.dragging) {
                clearPendantRes()
                if (controller.activation.isActivate()) {
                    playDragLoop()
                } else {
                    closeGuideView()
                }
            } else if (!controller.activation.isActivate()) {
                if (controller.isSpecialMode) {
                    openGuideDialogView()
                }
            } else {
                delivered = recomputeAnimation()
            }
        } catch (e: Exception) {
            Logger3.logger.e(TAG, "showCommAnim: ", e)
        }
        Tracer.report(delivered)
    }

    /**
     * End callback passed by recomputeAnimation for non-looping states; it refreshes the bubble
     * directly rather than through the scope.
     */
    override fun onComplete(animationName: String) {
        Logger3.logger.i(TAG, "onComplete 动画执行结束，需要通知刷新动画与气泡")
        if (destroyed) {
            Logger3.logger.e(TAG, "onComplete ", RuntimeException("endCallBack when destroyed."))
            return
        }
        pendantView.bubbleView.refresh()
    }

    /**
     * prepareGuide runs inside the launched block before any animation. -1 is mapped to 12, so
     * both an undocked view and an actual 12 play waitActivateRes; any other value goes to
     * checkDockingState.
     */
    private fun openGuideDialogView() {
        Logger3.logger.i(TAG, "openGuideDialogView ")
        scope.launch {
            try {
                pendantView.prepareGuide()
                val dockingState = if (pendantView.dockingState == -1) {
                    12
                } else pendantView.dockingState
                if (dockingState == 12) {
                    doActionAnimation(config.waitActivateRes)
                } else {
                    checkDockingState(pendantView.dockingState)
                }
            } catch (e: Throwable) {
                Logger3.logger.e(TAG, "openGuideDialogView: ", e)
            }
        }
    }

    private fun closeGuideView() {
        Logger3.logger.i(TAG, "closeGuideView ")
        pendantView.closeGuide()
    }

    private fun playDragLoop() {
        doActionAnimation(config.dragLoop)
    }

    /**
     * Empty names are logged and skipped; this helper does not read destroyed.
     */
    @Synchronized
    private fun doActionAnimation(animationName: String) {
        Logger3.logger.d(
            TAG,
            "doActionAnimation  animationName : $animationName"
        )
        if (!TextUtils.isEmpty(animationName)) {
            pendantView.playAnim(animationName)
        } else {
            Logger3.logger.e(TAG, "doActionAnimation: empty animationName")
        }
    }

    /**
     * Returns without playing once destroyed; an empty name is skipped without a log, so the end
     * callback never fires and its refresh or bubble does not happen.
     */
    @Synchronized
    private fun doActionAnimationAddListener(
        animationName: String,
        listener: AnimationEndCallback
    ) {
        if (destroyed) {
            Logger3.issueReporter.report("doActionAnimationAddListener destroyed.")
            return
        }
        Logger3.logger.d(
            TAG,
            "doActionAnimation  animationName : $animationName"
        )
        if (!TextUtils.isEmpty(animationName)) {
            pendantView.playAnimWithListener(animationName, listener)
        }
    }


    /**
     * Shares the instance lock with the other play helpers.
     */
    @Synchronized
    private fun playSideAnim(direction: Int, anim: String) {
        pendantView.playSideAnim(direction, anim)
    }

    /**
     * Hides only an activated, undocked (-1) pendant not already low-power hidden; once
     * lowPowerHidden is set, later low-power passes skip this until showCommAnim's restore path
     * clears it.
     */
    private fun doLowPowerAction() {
        Logger3.logger.i(
            TAG,
            "低电量时处理 doLowPowerAction getHideDirection: ${pendantView.dockingState} | getIsActivate: ${controller.activation.isActivate()} ,!isLowerPowerStateDoHide : ${!model.pendantState.lowPowerHidden}"
        )
        if (controller.activation.isActivate() && pendantView.dockingState == -1 && !model.pendantState.lowPowerHidden) {
            pendantView.beginLowPowerHide()
            // Both flags are set between beginLowPowerHide and endLowPowerHide.
            model.pendantState.lowPowerShownChanged(true)
            model.pendantState.lowPowerHiddenChanged(true)
            pendantView.endLowPowerHide()
        }
    }

    /**
     * Clears the charge flag when not charging and sets it only on a change to charging, then
     * always writes the resulting flag to the state manager under charge_state.
     */
    private fun updateChargeState() {
        if (!BroadcastDispatcher.getInstance().isCharging()) {
            model.pendantState.chargeStateChanged(false)
        } else if (BroadcastDispatcher.getInstance().isCharging() && !model.pendantState.charging) {
            model.pendantState.chargeStateChanged(true)
        }
        model.pendantStateMgr.put(
            "charge_state",
            model.pendantState.charging
        )
    }

    /**
     * 播放靠边动画
     */
    private fun playDockingAnim(dockingState: Int) {
        // 31 and 32 play borderLeft and borderRight as side animations with direction 1 and 0; 33
        // and 34 play borderUp and borderDown normally; any other value plays nothing.
        when (dockingState) {
            31 -> {
                playSideAnim(1, config.borderLeft)
            }
            32 -> {
                playSideAnim(0, config.borderRight)
            }
            33 -> {
                doActionAnimation(config.borderUp)
            }
            34 -> {
                doActionAnimation(config.borderDown)
            }
        }
    }

    /**
     * 播放靠边睡眠动画
     */
    private fun playDockingSleepAnim(dockingState: Int) {
        // Same mapping as playDockingAnim, with the sleep resources.
        when (dockingState) {
            31 -> {
                playSideAnim(1, config.borderSleepLeft)
            }
            32 -> {
                playSideAnim(0, config.borderSleepRight)
            }
            33 -> {
                doActionAnimation(config.borderSleepUp)
            }
            34 -> {
                doActionAnimation(config.borderSleepDown)
            }
        }
    }

    private fun clearPendantRes() {
        // Called by showCommAnim when dragging starts, before dragLoop plays or the guide closes.
        pendantView.setSpeech(null, "")
        pendantView.setStoryRes(null)
    }


    /**
     * 普通状态检查（无靠边、无弹窗、正常待机）
     */
    private fun playCommonAnim() {
        Logger3.logger.i(TAG, "checkCommonState :  ")
        try {
            // When isStateValid holds, simpleSleep plays; otherwise simpleResStr plays, and a null
            // simpleResStr throws, which the catch logs.
            if (PendantUtil.isStateValid(model.pendantStateMgr)) {
                doActionAnimation(config.simpleSleep)
            } else {
                Logger3.logger.i(TAG, "checkCommonState: simpleResStr=${model.pendantState.simpleResStr}")
                doActionAnimation(model.pendantState.simpleResStr!!)
            }
        } catch (e: Exception) {
            Logger3.logger.e(TAG, "checkCommonState: ", e)
        }
    }

    /**
     * 靠边状态检查：是否处于靠边状态下，自动播放靠边 IniAnim
     */
    private fun checkDockingState(dockingState: Int) {
        Logger3.logger.i(TAG, "checkDockingState dockingState=$dockingState")
        try {
            // The same isStateValid test as playCommonAnim selects the sleep variant.
            if (PendantUtil.isStateValid(model.pendantStateMgr)) {
                playDockingSleepAnim(dockingState)
            } else {
                playDockingAnim(dockingState)
            }
        } catch (e: Exception) {
            Logger3.logger.e(TAG, "checkDockingState: ", e)
        }
    }

    /**
     * 设置当前基础资源，普通状态播放普通资源，靠边时设置靠边资源
     */
    private fun showBaseRes() {
        // dockingState 1 and -1 play the common animation and report 1. Every other value
        // reports 2 and goes through checkDockingState, which plays nothing outside
        // 31 to 34.
        when (pendantView.dockingState) {
            1, -1 -> {
                playCommonAnim()
                // setDockingState runs after the animation call even if that call caught and
                // logged an exception.
                controller.setDockingState(1)
            }
            else -> {
                checkDockingState(pendantView.dockingState)
                controller.setDockingState(2)
            }
        }
    }

    /**
     * Plays clearRes and continues in onClearAnimEnd; after markDestroyed or with an empty
     * clearRes, neither the refresh nor the bubble happens.
     */
    fun clearActionState() {
        Logger3.logger.i(
            TAG,
            "clearActionState  ${config.clearRes} , getClearTxt() ${config.clearTxt}"
        )
        doActionAnimationAddListener(config.clearRes, ::onClearAnimEnd)
    }

    /**
     * Refreshes first, then shows the clearTxt dialogue; a missing dialogue ends the block with
     * only a log. The activate handler uses the opposite order.
     */
    private fun onClearAnimEnd(animationName: String) {
        scope.launch {
            try {
                refreshFrom("clearActionState")
                val iniDialogue = model.config.findIniDialogue(config.clearTxt)
                if (iniDialogue == null) {
                    Logger3.logger.e(TAG, "clearActionState  iniDialogue == null")
                    return@launch
                }
                val boxBean = BoxBean(
                    1,
                    iniDialogue.des1,
                    iniDialogue.res,
                    3,
                    0,
                    1,
                    0,
                    ""
                )
                pendantView.bubbleView.show(boxBean)
            } catch (e: Throwable) {
                Logger3.logger.e(TAG, "clearActionState: ", e)
            }
        }
    }

    /**
     * One-way: nothing in the class resets the flag.
     */
    fun markDestroyed() {
        destroyed = true
    }

    /**
     * The story animation and its bubble start together: the bubble shows at once, even if
     * storyRes is empty and nothing plays, and onPlayStoryAnimEnd refreshes after the animation
     * ends. buildIniDialogue is used here instead of findIniDialogue.
     */
    fun playStoryAction(content: IniStoryContent?, storyRes: String) {
        if (destroyed) {
            Logger3.issueReporter.report("playStoryAction when destroyed." + storyRes)
            return
        }
        if (content == null) {
            Logger3.logger.e(
                TAG,
                "iniStoryContent == null :"
            )
            return
        }
        Logger3.logger.i(
            TAG,
            "playStoryAction :" + content.storyTxt
        )
        doActionAnimationAddListener(storyRes, ::onPlayStoryAnimEnd)
        val iniDialogue = model.config.buildIniDialogue(content.storyTxt)
        val boxBean = BoxBean(
            1,
            iniDialogue.des1,
            iniDialogue.res,
            3,
            0,
            1,
            1,
            ""
        )
        pendantView.bubbleView.show(boxBean)
    }

    companion object {
        /**
         * Log tag for every Logger3.logger call in the class.
         */
        private const val TAG = "AnimAction"
    }
}
