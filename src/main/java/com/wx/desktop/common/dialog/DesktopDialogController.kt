/*
 * Handles the buttons of the role-trial dialog: use a month card, buy the role, buy a month card,
 * and cancel or close. Month-card use and role purchase run their network or payment call on
 * Dispatchers.IO inside a MainScope coroutine kept in job, so destroy() can cancel it and dismiss
 * the loading overlay. On success the controller shows a floating toast and asks the role change
 * manager to refresh and switch to dialogModel.roleId. On failure it either shows the trial dialog
 * again (payment cancel code -1) or shows an error toast and restores the earlier role. Once
 * detach() or destroy() clears dialog, the safe calls on it do nothing.
 */
package com.wx.desktop.common.dialog

import app.account.AccountApi
import android.annotation.SuppressLint
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.widget.Toast
import com.google.gson.Gson
import com.wx.desktop.common.R
import com.wx.desktop.common.bean.RoleTrialDialogViewModel
import com.wx.desktop.core.httpapi.request.UserMonthCardRoleReq
import com.wx.desktop.core.util.ContextUtil
import container.AppContainer
import app.AppContext
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.ui.dialog.LoadingOverlay
import logging.Logger3
import org.json.JSONObject
import app.payment.PayApi
import runtime.AppRuntime
import app.toast.ErrorCodeMapper
import app.toast.FloatWindowToast

private const val TAG = "trial:DeskDlgController"

/**
 * 文件描述：
 * 弹窗 的代理
 */
class DesktopDialogController(
    private var dialog: IRoleTrialDialog?,
    var dialogModel: RoleTrialDialogViewModel
) : IRoleTrialDialogController {

    private val app: AppContext = ContextUtil.getApp()
    private val context: Context = ContextUtil.getContext()
    /**
     * Holds only the latest launch; each useMonthCard or buy call replaces it, so destroy()
     * cancels just that one.
     */
    private var job: Job? = null
    /**
     * Created on first use in showLoading on the main thread, then reused for later loads.
     */
    private var loadingDialog: LoadingOverlay? = null
    /**
     * Falls back to 0 when the runtime has no account id.
     */
    private val accountId: Long
        get() = AppRuntime.getInstance().accountId ?: 0L

    /**
     * 用户取消或者关闭
     */
    override fun onUserCancelOrClose() {
        // Only an expired trial needs its role restored; closing a running trial leaves the
        // current role in place.
        if (dialogModel.isRoleTrailExpired) {
            Logger3.d(TAG, "onUserCancelOrClose() restoreRole")
            restoreRole()
        }
    }

    override fun useMonthCard() {
        TrialTrackerHelper.onClickUseMonthCard(dialogModel, false)
        val useMonthCardRole = UserMonthCardRoleReq(accountId, dialogModel.roleId)
        Logger3.i(TAG, "useMonthCard: $useMonthCardRole")
        // Button clicks are disabled right away, and the overlay is posted to the main thread.
        showLoading()
        // The coroutine body runs on the main thread, and only the HTTP call moves to IO, so the
        // toasts and dialog calls below run on main.
        job = MainScope().launch {
            try {
                val response =
                    withContext(Dispatchers.IO) {
                        app.getHttpApi().useMothCardRole(useMonthCardRole)
                    }
                Logger3.i(
                    TAG,
                    "useMonthCard:" +
                        "response = $response "
                )
                hideLoading()
                onPaySuccess(true)
                dialog?.destroy()
            } catch (e: Throwable) {
                Logger3.e(TAG, "useMonthCard: ", e)
                hideLoading()
                val code = ErrorCodeMapper.mapErrorCode(e)
                // The mapped error code is shown in brackets, and the dialog stays open so the
                // user can try again.
                Toast.makeText(context, "加载失败,请重试[" + code + ']', Toast.LENGTH_SHORT)
                    .show()
            }
        }
    }

    @SuppressLint("CheckResult")
    override fun buy() {
        TrialTrackerHelper.onClickBuy(dialogModel, false)
        // The dialog closes before payment starts, so the result is reported only through toasts,
        // a role change or the trial dialog shown again.
        dialog?.destroy()
        job = MainScope().launch {
            Logger3.d(TAG, "buy: launch")
            try {
                val payResp = withContext(Dispatchers.IO) {
                    val roleNameProvider = ContextUtil.getApp().createRoleNameRepo()
                    val roleName = roleNameProvider.getNameById(dialogModel.roleId)
                    val desc = context.getString(R.string.buy_role, roleName)
                    val param = mapOf(
                        "accountID" to AppRuntime.getInstance().accountId.toString(),
                        "roleID" to dialogModel.roleId.toString(),
                        "productName" to desc,
                        "money" to dialogModel.price.toString(),
                        "price" to dialogModel.price.toString(),
                        "source" to "buy_trial_role",
                        "channelID" to AccountApi.get().channelId.toString(),
                        "serverPaymentApi" to "transform/charge"
                    )
                    val json = Gson().toJson(param)
                    Logger3.d(TAG, "buy: param= $json")
                    // blockingGet holds an IO dispatcher thread until the payment completes; any
                    // error it throws goes to the catch below.
                    PayApi.INSTANCE.getPayApi().requestPay(json).blockingGet()
                }
                Logger3.i(TAG, "pay response $payResp")
                // Both 0 and 70125 count as success; any other code goes to onPayFailed with the
                // server message.
                if (payResp.code == 0 || payResp.code == 70125) {
                    onPaySuccess()
                } else {
                    Logger3.w(TAG, "请求支付结果:${payResp.code},${payResp.message}")
                    onPayFailed(payResp.code, payResp.message)
                }
            } catch (e: Throwable) {
                Logger3.w(TAG, "buy: ", e)
                val code = ErrorCodeMapper.mapErrorCode(e)
                onPayFailed(
                    code,
                    e.message ?: ""
                )
            }
        }
    }

    override fun buyMonthCard() {
        TrialTrackerHelper.onClickBuyMonthCard(dialogModel, false)
        Logger3.d(TAG, "buyMonthCard")
        redirectToBathmosBuyMonthCardPage()
        dialog?.destroy()
    }

    override fun updateModel(dialogModel: RoleTrialDialogViewModel) {
        // Later actions use the new model; a job that is still running reads roleId from whichever
        // model is set when it reaches that line.
        this.dialogModel = dialogModel
    }

    fun destroy() {
        try {
            // Only the most recent job is cancelled; an earlier one that was replaced keeps
            // running.
            job?.cancel()
        } catch (e: Throwable) {
            Logger3.e(TAG, "destroy: cancel", e)
        }

        //关闭 loading
        loadingDialog?.dismiss()
        // After this, the dialog calls in hideLoading and the other handlers do nothing.
        dialog = null
    }

    override fun detach() {
        dialog = null
    }

    @SuppressLint("CheckResult")
    fun restoreRole() {
        val roleManager = ContextUtil.getApp().getRoleChangeMgr()
        roleManager.restoreRole()

    }

    /**
     * pay OK，reload role
     */
    private fun onPaySuccess(useMonthCard: Boolean = false) {
        Logger3.i(TAG, "onPaySuccess $useMonthCard")
        // Only the toast text differs; both cases then refresh and switch to the paid role.
        if (useMonthCard) {
            //有月卡立即加载
            val monthCardSuccess = context.getString(R.string.user_month_card_role_success)
            FloatWindowToast().show(context, monthCardSuccess)
        } else {
            val paySuccess = context.getString(R.string.payment_success)
            FloatWindowToast().show(context, paySuccess)
        }
        app.getRoleChangeMgr().refresh()
        app.getRoleChangeMgr().updateRole(
            dialogModel.roleId, "onPaySuccess", "", true
        )
    }

    @SuppressLint("CheckResult")
    private fun onPayFailed(
        code: Int,
        @Suppress("NAME_SHADOWING") message: String
    ) {
        Logger3.d(TAG, "onPayFailed() code = $code, msg = $message")
        // A cancel (-1) with showDialogOnPaymentCancel set returns early: no toast and no role
        // restore.
        if (-1 == code && dialogModel.showDialogOnPaymentCancel) {
            // When alertRangeFrom is non-zero, the range is saved first, and the dialog is shown
            // only after that Completable finishes on an IO thread; an error is only logged.
            if (dialogModel.alertRangeFrom != 0) {
                //更新下次暂停提示的通知范围并弹窗提示
                val planRepository = ContextUtil.getApp().getChangeRoleRepo()
                    planRepository.updateTrialPlanRangeAlerted(
                        dialogModel.alertRangeFrom, dialogModel.alertRangeTo, false
                    ).andThen(Completable.fromRunnable {
                        RoleTrialDialogManager.showRoleTrialDialogBySavedTrialInfo("desktop scene pay failed range")
                    }).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe(
                            {
                                Logger3.i(TAG, "onPayFailed: update and show ok")
                            },
                            { e -> Logger3.e(TAG, "onPayFailed: update and show err", e) })

            } else {
                RoleTrialDialogManager.showRoleTrialDialogBySavedTrialInfo("desktop scene pay failed") //直接弹窗提示
            }
            return
        }

        var msg = message
        // For code -1 without the flag, no toast is shown, but the role is still restored below.
        // For example, code 125 with an empty message and code 500 with any message both show the
        // formatted code text.
        if (-1 != code) {
            // only code 125 with a non-empty message shows the server message as is
            if (code != 125 || msg.isEmpty()) {
                msg = context.getString(R.string.payment_failed_with_code, code)
            }
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
        }

        Logger3.i(TAG, "onPayFailed: restoreRole $code")
        restoreRole()
    }

    private fun redirectToBathmosBuyMonthCardPage() {
        val extra = JSONObject()
        extra.put("jumpType", 3)
        extra.put("source", "pendant_home")
        extra.put("roleID", dialogModel.roleId)
        val jsonStr = extra.toString()
        val intent = Intent()
        // The home activity component is set only when the mini program is enabled; otherwise the
        // intent has no component and starts only if resolveActivity finds a match.
        if (AppRuntime.getInstance().isMiniProgramEnabled) {
            val component = ComponentName(context, AppContainer.get().homeActivityName())
            intent.component = component
        }
        intent.putExtra("referer", jsonStr)
        // NEW_TASK lets startActivity run from a context that is not an activity.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        if (context != null && intent.resolveActivity(context.packageManager) != null) {
            context.startActivity(intent)
        }
    }

    private fun hideLoading() {
        // Posting to the main thread lets this be called from any thread, such as the catch
        // blocks.
        AndroidSchedulers.mainThread().scheduleDirect {
            dialog?.disableButtonClick(false)
            loadingDialog?.dismiss()
        }
    }

    private fun showLoading() {
        // Clicks are disabled at once, before the overlay appears, so a second tap cannot start
        // another request.
        dialog?.disableButtonClick(true)
        AndroidSchedulers.mainThread().scheduleDirect {
            // The existing overlay is reused, so repeated calls never stack overlays.
            val loading = loadingDialog ?: LoadingOverlay()
            loadingDialog = loading
            loading.show(context)
        }
    }


}
