/*
 * Shows a bottom-sheet dialog for an expired role trial, with title, text lines and buttons taken
 * from a RoleTrialDialogViewModel. The companion create() inflates the layout, binds and renders
 * the views, and sets whether the dialog can be cancelled, based on the scene. onCreate then picks
 * a controller by scene, and the click listeners pass the user's choice to that controller. show()
 * starts a one-second countdown when the model's countDown is positive. dismiss() clears the
 * manager's reference, detaches the controller and stops the timer.
 */
package com.wx.desktop.common.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import container.AppContainer
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.wx.desktop.common.R
import com.wx.desktop.common.bean.RoleTrialDialogViewModel
import com.wx.desktop.core.util.ContextUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.Timer
import java.util.TimerTask
import logging.Logger
import app.util.DateUtil
import app.util.DisplayUtil

/**
 * 角色限时试用过期弹窗
 */
class RoleTrialExpireTipDialog(context: Context, theme: Int,
                               private val dialogModel: RoleTrialDialogViewModel, private val scene: String) :
    BottomSheetDialog(
        context, theme), IRoleTrialDialog {
    /**
     * Only one Timer is kept; startCount replaces it and cancelTimer stops and clears it.
     */
    private var timer: Timer? = null
    private var closeBtn: View? = null
    /**
     * Set through disableButtonClick(); while it is true, all three click listeners return without
     * acting.
     */
    private var disableButtonClick = false
    private var titleView: TextView? = null
    private var line1TextView: TextView? = null
    private var line2TextView: TextView? = null
    private var line3TextView: TextView? = null
    private var mainBtn: Button? = null
    private var subBtn: Button? = null
    private var countDownText: TextView? = null
    private var dialogContentView: View? = null
    /**
     * Seconds left on the countdown. show() seeds it from the model, and each main-thread update
     * lowers it by one.
     */
    private var secondCountDown = 0
    /**
     * Assigned only in onCreate, so update() and the listeners must not run before the dialog has
     * been created.
     */
    private lateinit var controller: IRoleTrialDialogController

    /**
     * The action depends on which string resource id the model uses for the main button text. Only
     * the use-month-card branch dismisses the dialog itself, and an id with no match does nothing.
     */
    private val mainBtnClickListener = View.OnClickListener { v: View? ->
        if (disableButtonClick) {
            Logger.d(TAG, "onCreate: Disable button")
            return@OnClickListener
        }
        when (dialogModel.mainBtnText) {
            R.string.buy_forever, R.string.buy_timelimit_role -> {
                Logger.d(TAG, ": buy_forever or buy_timelimit_role")
                controller.buy()
            }
            R.string.buy_month_card -> {
                Logger.d(TAG, ": buy_month_card")
                controller.buyMonthCard()
            }
            R.string.user_month_card_role -> {
                Logger.d(TAG, "onCreate: user_month_card_role")
                controller.useMonthCard()
                dismiss()
            }
            R.string.go_to_app_get_role -> {
                Logger.i(TAG, "onCreate: go_to_app_get_role")
                AppContainer.get().openPage(context, "", false, 0)
                RoleTrialDialogManager.dismissDialog()
            }
            else -> {}
        }

    }

    /**
     * This listener is attached only when subBtnText is nonzero (see initView). miss_opportunity
     * dismisses the dialog first and then reports the cancel to the controller.
     */
    private val subBtnClickListener = View.OnClickListener { v: View? ->
        if (disableButtonClick) {
            return@OnClickListener
        }
        when (dialogModel.subBtnText) {
            R.string.buy_forever -> controller.buy()
            R.string.miss_opportunity -> {
                dismiss()
                Log.d(TAG, "miss opportunity")
                controller.onUserCancelOrClose()
            }
            else -> {}
        }
    }

    /**
     * The close button always dismisses and reports the close, unless clicks are disabled.
     */
    private val closeBtnClickListener = View.OnClickListener {
        if (disableButtonClick) {
            return@OnClickListener
        }
        Logger.d(TAG, "dismiss")
        dismiss()
        controller.onUserCancelOrClose()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The comparison is exact and case-sensitive against "Bathmos"; any other scene, DESKTOP
        // included, gets the desktop controller.
        controller = if (scene == BATHMOS) {
            BathmosDialogController(this, dialogModel)
        } else {
            DesktopDialogController(this, dialogModel)
        }
        // Handles back presses and outside touches; create() enables these only outside the
        // Bathmos scene.
        setOnCancelListener(DialogInterface.OnCancelListener {
            Logger.i(TAG, "onCancel onUserCancelOrClose")
            controller.onUserCancelOrClose()
        })
    }

    override fun show() {
        super.show()
        val countDown = dialogModel.countDown
        // With zero or a negative value, no timer starts, and renderView has already hidden the
        // countdown text.
        if (countDown > 0) {
            secondCountDown = countDown
            startCount()
        }
    }

    override fun cancel() {
        super.cancel()
        Logger.d(TAG, "cancel: ")
        // This clears the manager's reference on a cancel path, in the same way dismiss() does
        // below.
        RoleTrialDialogManager.clearDialog()
    }

    override fun dismiss() {
        super.dismiss()
        Logger.d(TAG, "dismiss: ")
        RoleTrialDialogManager.clearDialog()
        // Detaching the controller and stopping the timer here keeps a later timer tick from
        // acting on a closed dialog.
        controller.detach()
        cancelTimer()
    }

    override fun destroy() {
        // destroy and hideViews both post dismiss() to the main thread, so a caller on any thread
        // can use them.
        AndroidSchedulers.mainThread().scheduleDirect { dismiss() }
    }

    override fun hideViews() {
        AndroidSchedulers.mainThread().scheduleDirect{dismiss()}
    }

    // 禁止按钮点击
    override fun disableButtonClick(disable: Boolean) {
        disableButtonClick = disable
    }

    /**
     * Hands the new model to the controller and then re-renders; renderView reads this dialog's
     * dialogModel field.
     */
    fun update(dialogModel: RoleTrialDialogViewModel) {
        controller.updateModel(dialogModel)
        renderView()
    }

    private fun cancelTimer() {
        if (null != timer) {
            timer!!.cancel()
            timer = null
        }
    }

    /**
     * Called by create() before setContentView, so the listeners are bound before the dialog is
     * shown.
     */
    private fun initView(view: View) {
        dialogContentView = view
        closeBtn = view.findViewById(R.id.close)
        closeBtn!!.setOnClickListener(closeBtnClickListener)
        titleView = view.findViewById(R.id.title)
        line1TextView = view.findViewById(R.id.line1_text)
        mainBtn = view.findViewById(R.id.float_dialog_main_btn)
        subBtn = view.findViewById(R.id.float_dialog_sub_btn)
        line2TextView = view.findViewById(R.id.line2_text)
        line3TextView = view.findViewById(R.id.line3_text)
        countDownText = view.findViewById(R.id.countdown_text)
        mainBtn!!.setOnClickListener(mainBtnClickListener)
        if (dialogModel.subBtnText != 0) subBtn?.setOnClickListener(subBtnClickListener)
        renderView()
    }

    @SuppressLint("SetTextI18n")
    private fun renderView() {
        titleView?.setText(dialogModel.title)
        line1TextView?.setText(dialogModel.textLine1)
        // For tryType 2 the main button text is a format string filled with the price divided by
        // 100; a price of 600 gives 6.0.
        if (dialogModel.tryType == 2) {
            mainBtn!!.text =
                context.getString(dialogModel.mainBtnText, dialogModel.price.toDouble() / 100)
        } else {
            mainBtn!!.setText(dialogModel.mainBtnText)
        }
        if (dialogModel.subBtnText != 0) {
            subBtn?.setText(dialogModel.subBtnText)
            subBtn?.visibility = View.VISIBLE
        } else {
            // With no sub button, the main button gets a 23dp bottom margin; the cast assumes its
            // parent is a LinearLayout.
            subBtn?.visibility = View.GONE
            mainBtn?.let {
                val layoutParams = it.layoutParams as LinearLayout.LayoutParams
                layoutParams.bottomMargin = DisplayUtil.dpToPx(context, 23f)
                it.requestLayout()
            }
        }
        if (dialogModel.textLine2 != null) {
            line2TextView?.text = dialogModel.textLine2
            line2TextView?.visibility = View.VISIBLE
        } else {
            line2TextView?.visibility = View.GONE
        }
        if (dialogModel.textLine3 != null) {
            line3TextView?.text = dialogModel.textLine3
            line3TextView?.visibility = View.VISIBLE
        } else {
            line3TextView?.visibility = View.GONE
        }
        if (dialogModel.countDown > 0) countDownText!!.visibility = View.VISIBLE else countDownText!!.visibility = View.GONE
        // Every render reports a show event, including the re-renders caused by update().
        TrialTrackerHelper.onDialogShow(dialogModel, scene == BATHMOS)
    }

    /**
     * The task runs at a fixed rate of 1000 ms, and the first tick comes at once. With countDown
     * 3, the label shows 3, 2, 1 and 0. Once secondCountDown has dropped below zero, the next tick
     * restores the role and dismisses the dialog.
     */
    private fun startCount() {
        val day = context.resources.getString(R.string.day_str)
        cancelTimer()
        timer = Timer()
        timer!!.scheduleAtFixedRate(object : TimerTask() {
            override fun run() {
                if (secondCountDown < 0) {
                    timer?.cancel()
                    Logger.d(TAG, "countdown")
                    ContextUtil.getInitializer().getRoleChangeMgr().restoreRole()
                    dismiss()
                    return
                }
                // The label change and the decrement are posted to the main thread, while the
                // check below zero runs on the timer thread.
                val mainThreadScheduler = AndroidSchedulers.mainThread()
                mainThreadScheduler.scheduleDirect{
                    var tmpstr = DateUtil.formatDuration(secondCountDown)
                    // If the formatted duration has no colon, it is read as a whole-day count, so
                    // the localized day unit is appended.
                    if (!tmpstr.contains(":")) // 不含冒号时只有天数，拼接天的单位
                        tmpstr += day
                    countDownText?.text = tmpstr
                    secondCountDown--
                }
            }
        }, 0, 1000)
    }

    companion object {
        private const val TAG = "trial:ExpireTipDlg"
        const val DESKTOP = "desktop"
        const val BATHMOS = "Bathmos"

        /**
         * Builds the dialog with theme 0 and hooks up its views before setContentView.
         */
        fun create(context: Context, dialogModel: RoleTrialDialogViewModel, scene: String): RoleTrialExpireTipDialog {
            val dialog = RoleTrialExpireTipDialog(context, 0, dialogModel, scene)
            val view = LayoutInflater.from(context).inflate(R.layout.dialog_role_tiral_expire, null)
            val isBathmos = scene == BATHMOS
            Logger.i(TAG, "create RoleTrialExpireTipDialog 是在小窝之上：$isBathmos")
            dialog.setCancelable(!isBathmos) // 除了小窝，其他都可以点击back取消及取消，面向用户
            dialog.setCanceledOnTouchOutside(!isBathmos)
            dialog.initView(view)
            // Content is set after initView, so the first render has already filled every view.
            dialog.setContentView(view)

            // 改变bottomsheet背景色
            val bottomSheet = dialog.delegate?.findViewById<View>(R.id.design_bottom_sheet)
            bottomSheet?.setBackgroundColor(Color.TRANSPARENT)
            return dialog
        }
    }
}
