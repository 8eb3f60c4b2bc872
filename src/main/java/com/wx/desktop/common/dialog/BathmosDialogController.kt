/*
 * Drives a role-trial dialog's three actions: pay for the trialed role, jump to a month-card
 * purchase page, or use a month card. buy() runs a blocking pay request on the IO dispatcher
 * inside a main-scope coroutine, then sends the result code to onPaySuccess or onPayFailed, and
 * both of those end in destroy(). Results reach other components in two ways: an event-bus
 * callback that carries role id, code and price, or calls on the app's role-change manager and
 * repository. Because updateModel can replace dialogModel, every notification reads whichever
 * model is current when it runs.
 */
package com.wx.desktop.common.dialog

import android.annotation.SuppressLint
import android.content.Context
import app.account.AccountApi
import app.datastore.SendEventHelper
import app.payment.PayApi
import app.toast.ErrorCodeMapper
import app.util.ToastUtil
import com.google.gson.Gson
import com.wx.desktop.common.R
import com.wx.desktop.common.bean.RoleTrialCbParam
import com.wx.desktop.common.bean.RoleTrialDialogViewModel
import com.wx.desktop.core.bean.EventActionBean
import com.wx.desktop.core.util.ContextUtil
import io.reactivex.Completable
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import logging.Logger3
import runtime.AppRuntime
import container.AppContainer

private const val tag = "trial:BathDlgController"

class BathmosDialogController(
    private var dialog: IRoleTrialDialog?,
    private var dialogModel: RoleTrialDialogViewModel,
) : IRoleTrialDialogController {
    /**
     * Holds the coroutine started by buy(), so that destroy() can cancel it.
     */
    private var job: Job? = null
    private val app = ContextUtil.getApp()
    private val context: Context = ContextUtil.getContext()
    /**
     * Callers pass code 2 when an expired trial's dialog is closed and code 4 when the user
     * chooses a month card.
     */
    private fun notifyBathmosDialogDismissed(code: Int) {
        val param = RoleTrialCbParam().also {
            it.roleID = dialogModel.roleId
            it.code = code
            it.price = dialogModel.price
        }
        Logger3.d(tag, "notifyBathmosDialogDismissed。param=$param")
        val event = EventActionBean()
        event.eventData = param
        event.eventFlag = "EVENT_NOTIFY_ROLE_TRIAL_CALLBACK"
        SendEventHelper.sendEventBus(event)
    }

    /**
     * Forces a role update for the model's role id once payment succeeds.
     */
    private fun notifyBathmosRefresh() {
        Logger3.d(tag, "notifyBathmosRefresh() called")
        ContextUtil.getApp().getRoleChangeMgr()
            .updateRole(dialogModel.roleId, "TrialExpireDialogController#onPaySuccess", "", true)
    }

    /**
     * Code -1 with showDialogOnPaymentCancel re-shows the trial dialog and returns early, so
     * onUserCancelOrClose is skipped. Code -1 without that flag shows no toast but still destroys
     * and reports the close.
     */
    private fun onPayFailed(code: Int, msg: String) {
        Logger3.d(tag, "onPayFailed() code = $code, msg = $msg")
        if (-1 == code && dialogModel.showDialogOnPaymentCancel) {
            onPaymentCancel(dialogModel)
            destroy()
            return
        }
        var message = msg
        if (-1 != code) {
            // Only code 125 with a non-empty message shows the server text. Any other code, for
            // example 500, shows payment_failed_with_code formatted with 500.
            if (code == 125 && message.isNotEmpty()) {
                message = message
            } else {
                message = context.getString(R.string.payment_failed_with_code, code)
            }
            ToastUtil.showShort(context, message)
        }
        Logger3.i(tag, "onPayFailed: destroy restore role $code")
        destroy()
        onUserCancelOrClose()
    }

    private fun onPaySuccess() {
        Logger3.i(tag, "onPaySuccess")
        // Trial info is cleared before the refresh so that the role update runs without the trial
        // still recorded.
        ContextUtil.getApp().getRoleChangeMgr().clearRoleTrialInfo()
        notifyBathmosRefresh()
        destroy()
    }

    @SuppressLint("CheckResult")
    private fun onPaymentCancel(model: RoleTrialDialogViewModel) {
        // A non-zero alertRangeFrom marks that range as not yet alerted before re-showing the
        // dialog; both steps run on IO. A value of 0 skips the update and re-shows at once.
        if (model.alertRangeFrom != 0) {
            ContextUtil.getApp().getChangeRoleRepo().updateTrialPlanRangeAlerted(model.alertRangeFrom, model.alertRangeTo, false)
                .andThen(
                    Completable.fromRunnable {
                        RoleTrialDialogManager.showRoleTrialDialogBySavedTrialInfo("bathmos controller pay failed range")
                    })
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe({
                    Logger3.i(tag, "onPaymentCancel: update and show ok")
                }, { err ->
                    Logger3.e(tag, "onPaymentCancel: update and show err", err)
                })
        } else {
            RoleTrialDialogManager.showRoleTrialDialogBySavedTrialInfo("bathmos controller pay failed")
        }
    }

    /**
     * 跳转购买月卡页面
     */
    private fun redirectToBathmosBuyMonthCardPage() {
        // Packs the role and its alert range into a JSON referer; the page is opened only when an
        // account id exists.
        val referer = JSONObject().apply {
            put("jumpType", 3)
            put("source", "pendant_home")
            put("roleID", dialogModel.roleId)
            put("range", JSONObject().apply {
                put("from", dialogModel.alertRangeFrom)
                put("to", dialogModel.alertRangeTo)
            })
        }.toString()
        Logger3.d(tag, "referer : $referer")
        if (AppRuntime.getInstance().getAccountId() != null) {
            AppContainer.get().openPage(context, referer, false, 0)
        }
    }

    @SuppressLint("CheckResult")
    override fun buy() {
        dialog?.destroy()
        TrialTrackerHelper.onClickBuy(dialogModel, true)
        // Results are handled on the main scope, while the name lookup and the blocking pay call
        // run inside withContext(Dispatchers.IO).
        job = MainScope().launch {
            try {
                Logger3.d(tag, "buy: launched")
                val response = withContext(Dispatchers.IO) {
                    val roleName =
                        ContextUtil.getApp().createRoleNameRepo().getNameById(dialogModel.roleId)
                    val propertiesParams = mapOf(
                        "accountID" to AppRuntime.getInstance().getAccountId().toString(),
                        "roleID" to dialogModel.roleId.toString(),
                        "productName" to context.getString(R.string.buy_role, roleName),
                        "money" to dialogModel.price.toString(),
                        "price" to dialogModel.price.toString(),
                        "source" to "buy_trial_role",
                        "channelID" to AccountApi.get().channelId.toString(),
                        "serverPaymentApi" to "transform/charge"
                    )
                    val param = Gson().toJson(propertiesParams)
                    Logger3.d(tag, "buy: param= $param")
                    PayApi.INSTANCE.getPayApi().requestPay(param).blockingGet()
                }
                Logger3.i(tag, "pay response $response")
                // Both code 0 and code 70125 count as a successful purchase.
                if (response.code == 0 || response.code == 70125) {
                    onPaySuccess()
                } else {
                    Logger3.w(tag, "请求支付结果:${response.code},${response.message}")
                    onPayFailed(response.code, response.message)
                }
            } catch (throwable: Throwable) {
                Logger3.w(tag, "buy: ", throwable)
                // Thrown errors are turned into a code so they go through the same toast and
                // cancel handling as failed responses.
                val errCode = ErrorCodeMapper.mapErrorCode(throwable)
                onPayFailed(errCode, throwable.message ?: "")
            }
        }
    }

    override fun buyMonthCard() {
        TrialTrackerHelper.onClickBuyMonthCard(dialogModel, true)
        Logger3.d(tag, "buyMonthCard: deleteByType TYPE_ROLE_TRIAL")
        // The redirect runs before trial info and type-4 plans are cleared, while dialogModel
        // still describes the role.
        redirectToBathmosBuyMonthCardPage()
        dialog?.destroy()
        app.getRoleChangeMgr().clearRoleTrialInfo()
        app.getChangeRoleRepo().deletePlansByType(4)
    }

    fun destroy() {
        job?.cancel()
    }

    /**
     * After detach, buy() and buyMonthCard() skip closing the dialog because it is null.
     */
    override fun detach() {
        dialog = null
    }

    override fun onUserCancelOrClose() {
        // A close is reported, with code 2, only when the trial has already expired.
        if (dialogModel.isRoleTrailExpired) {
            notifyBathmosDialogDismissed(2)
        }
    }

    override fun updateModel(viewModel: RoleTrialDialogViewModel) {
        dialogModel = viewModel
    }

    override fun useMonthCard() {
        TrialTrackerHelper.onClickUseMonthCard(dialogModel, true)
        notifyBathmosDialogDismissed(4)
    }
}
