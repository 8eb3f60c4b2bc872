/*
 * Runs the buy, month-card and cancel actions of a role trial dialog and reports their outcome to
 * the user. buy creates an order through the API service and hands it to the pay provider. The
 * final result comes back as a "payResult" EventBus event, matched against currentOrder. Failures
 * from the pay response, the Rx error path or the event all go through onPayFailed, and
 * payRequestId makes sure only the first report for a purchase is acted on. The instance registers
 * with EventBus when built and stays registered until destroy is called.
 */
package com.wx.desktop.common.dialog

import ac.ErrorCodeHelper
import ac.ToastHelper
import io.reactivex.android.schedulers.AndroidSchedulers
import android.annotation.SuppressLint
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.widget.Toast
import bc.UserSession
import com.wx.desktop.api.app.ISupportProvider
import com.wx.desktop.api.bathmos.IBathmosApiProvider
import com.wx.desktop.api.paysdk.OppoPayProvider
import com.wx.desktop.common.R
import com.wx.desktop.common.bean.RoleTrialDialogViewModel
import com.wx.desktop.common.util.SpUtils
import com.wx.desktop.core.bean.EventActionBean
import com.wx.desktop.core.exception.ServerInternalException
import com.wx.desktop.core.httpapi.request.CreateOrderReq
import com.wx.desktop.core.httpapi.request.UserMonthCardRoleReq
import com.wx.desktop.core.util.ContextUtil
import g1.AppUtils
import hd.LoadingDialog
import io.reactivex.schedulers.Schedulers
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import org.json.JSONException
import org.json.JSONObject
import com.wx.desktop.core.httpapi.response.CreateOrderResult
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import logging.Logger3
import app.AppContext as App
import java.util.UUID

/**
 * dialog is nullable because detach and destroy clear it; every use goes through dialog?., so
 * results that arrive after that still show toasts and change roles.
 */
class MainProcessDialogController(
    private var dialog: IRoleTrialDialog?,
    private var dialogModel: RoleTrialDialogViewModel
) : IRoleTrialDialogController {

    private val app: App = ContextUtil.getApp()
    private val context : Context = ContextUtil.getContext()

    /**
     * Holds only the latest subscription from buy or useMonthCard; a later call overwrites it, so
     * destroy disposes only the most recent request.
     */
    private var disposable: Disposable? = null
    /**
     * Set fresh on each buy and cleared by onPayFailed, so a purchase that is reported as failed
     * more than once is handled only once.
     */
    private var payRequestId: String? = null
    private var loadingDialog: LoadingDialog? = null

    /**
     * Written inside flatMap on an io thread and read by the EventBus handler, which may run on
     * another thread. It is cleared on the first matching event, so a repeated event for the same
     * order no longer matches.
     */
    private @Volatile
    var currentOrder: String? = null

    /**
     * Registering here means events are delivered to every instance from construction until
     * destroy unregisters it.
     */
    init {
        EventBus.getDefault().register(this)
    }

    /**
     * Falls back to the support id when the session account is 0; if that is null too, the request
     * is sent with 0.
     */
    private fun getAccountId(): Long {
        var accountId = UserSession.accountId
        if (accountId == 0L) {
            accountId = ISupportProvider.FACTORY.resolve().getSupportId() ?: 0L
        }
        return accountId
    }

    /**
     * The dialog is destroyed before the request starts, so any later loading or button changes
     * through dialog?. do nothing. A non-zero pay response code is treated as a failure at once;
     * code 0 does nothing here, because success is only applied when the payResult event for the
     * same order arrives.
     */
    override fun buy() {
        TrialTrackerHelper.onClickBuy(dialogModel)
        payRequestId = UUID.randomUUID().toString()
        val req = CreateOrderReq(
            getAccountId(),
            dialogModel.roleId,
            dialogModel.price,
            dialogModel.tryType
        )
        Logger3.i(TAG, "buy: req = $req")
        dialog?.destroy()
        showLoading()
        disposable = app
            .getApiService()
            .createOrder(req)
            .flatMap { param: CreateOrderResult ->
                Logger3.i(TAG, "buy: param ok")
                hideLoading()
                currentOrder = param.orderId
                Logger3.i(
                    TAG,
                    "buy: currentOrder=" + currentOrder + " " + param.price
                )
                // A price of 0 or below becomes an error, so it reaches the error consumer and is
                // reported through onPayFailed with the code from ErrorCodeHelper.
                if (param.price <= 0.toLong()) {
                    return@flatMap Single.error(ServerInternalException("price <= 0"))
                } else {
                    return@flatMap OppoPayProvider.get()?.pay(
                        context,
                        param
                    )
                }
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                Logger3.i(
                    TAG,
                    " PaySdk.pay getCode : " + response.getCode()
                )
                if (response.getCode() != 0) {
                    onPayFailed(currentOrder ?: "", response.getCode(), response.getMessage())
                }
                Logger3.d(
                    TAG,
                    "请求支付结果:" + response.getCode() + "," + response.getMessage()
                )
            }, { e ->
                Logger3.d(
                    TAG,
                    "buy: ",
                    e
                )
                // Needed here because when createOrder itself fails, the hideLoading call inside
                // flatMap is never reached.
                hideLoading()
                onPayFailed(
                    currentOrder ?: "",
                    ErrorCodeHelper.getErrorCode(e),
                    e.message ?: ""
                )
            })
    }

    /**
     * No purchase happens in this process: it only opens the external month-card page, then closes
     * the dialog.
     */
    override fun buyMonthCard() {
        TrialTrackerHelper.onClickBuyMonthCard(dialogModel)
        Logger3.d(TAG, "buyMonthCard")
        redirectToBathmosBuyMonthCardPage()
        dialog?.destroy()
    }

    /**
     * The isRegistered check means a second call skips unregistering; it still disposes the
     * current subscription and drops the dialog.
     */
    fun destroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        disposable?.dispose()
        dialog = null
    }

    override fun detach() {
        dialog = null
    }

    @Subscribe
    fun onEvent(eventActionBaen: EventActionBean) {
        // Only the "payResult" flag is handled; every other event posted on the default bus is
        // ignored.
        if (eventActionBaen.eventFlag == "payResult") {
            Logger3.d(TAG, "onEvent: onReceivePayResult")
            onReceivePayResult(eventActionBaen)
        }
    }

    override fun onUserCancelOrClose() {
        // When the trial has not expired, closing the dialog changes nothing.
        if (dialogModel.isRoleTrailExpired) {
            Logger3.d(TAG, "onUserCancelOrClose() restoreRole")
            restoreRole()
        }
    }

    @SuppressLint("CheckResult")
    fun restoreRole() {
        ContextUtil.getApp().getRoleChangeMgr().restoreRole()
    }

    override fun updateModel(dialogModel: RoleTrialDialogViewModel) {
        this.dialogModel = dialogModel
    }

    /**
     * On success this is reported as a free success and the dialog is closed. On error only a
     * toast with the error code is shown; the dialog stays open and the role is not restored.
     */
    override fun useMonthCard() {
        TrialTrackerHelper.onClickUseMonthCard(dialogModel)
        val req = UserMonthCardRoleReq(getAccountId(), dialogModel.roleId)
        Logger3.i(TAG, "useMonthCard: $req")
        showLoading()
        disposable = app
            .getApiService()
            .useMonthCardRole(req)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response: Boolean ->
                Logger3.i(
                    TAG,
                    "useMonthCard:" +
                            "response = $response "
                )

                hideLoading()
                onPaySuccess(true)
                dialog?.destroy()
            }, { e ->
                Logger3.e(
                    TAG,
                    "useMonthCard: ",
                    e
                )
                hideLoading()
                Toast.makeText(
                    context,
                    "加载失败,请重试[${ErrorCodeHelper.getErrorCode(e)}]",
                    Toast.LENGTH_SHORT
                ).show()
            })
    }

    /**
     * Posted to the main thread so it can be called from the io thread that runs flatMap in buy.
     */
    private fun hideLoading() {
        AndroidSchedulers.mainThread().scheduleDirect(Runnable {
            dialog?.disableButtonClick(false)
            loadingDialog?.dismiss() })
    }

    @SuppressLint("CheckResult")
    private fun onPayFailed(order: String, code: Int, msg: String) {
        Logger3.d(
            TAG, "onPayFailed() called with: order = $order, code = $code, msg = $msg"
        )
        // A null id means this purchase's failure was already handled, or no buy has started on
        // this controller.
        if (payRequestId == null) {
            Logger3.d(
                TAG, "onPayFailed handled. ignore"
            )
            return
        }
        payRequestId = null
        // 1004: the user cancelled the payment
        if (1004 == code && dialogModel.showDialogOnPaymentCancel) {
            // When an alert range is set, the range alertRangeFrom to alertRangeTo is first marked
            // as not alerted, and the dialog is then shown from saved trial info. Both steps run
            // on io threads, and an error is only logged.
            if (dialogModel.alertRangeFrom != 0) {
                ContextUtil
                    .getApp()
                    .getChangeRoleRepo()
                    .updateTrialPlanRangeAlerted(dialogModel.alertRangeFrom, dialogModel.alertRangeTo, false)
                    .andThen(
                        Completable.fromAction {
                            RoleTrialDialogManager.showRoleTrialDialogBySavedTrialInfo()
                        })
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .subscribe(
                        {
                            Logger3.i(TAG, "onPayFailed: update and show ok")
                        }, { e ->
                            Logger3.e(TAG, "onPayFailed: update and show err", e)
                        })
            } else {
                RoleTrialDialogManager.showRoleTrialDialogBySavedTrialInfo()
            }
        }else{
            if (code != 1004) {
                var msgTips = ""
                // A 125 with an empty msg falls through to the generic message with the code.
                if(code == 125 && !msg.isEmpty()){
                    msgTips = msg
                }else{
                    msgTips = context.getString(R.string.payment_failed_with_code, code)
                }

                Toast.makeText(
                    context,msgTips ,
                    Toast.LENGTH_SHORT
                ).show()
            }
            Logger3.i(TAG, "onPayFailed: restoreRole $code")
            restoreRole()
        }
    }

    /**
     * isFree is true only when called from useMonthCard; both paths refresh the role manager and
     * then apply dialogModel.roleId.
     */
    private fun onPaySuccess(isFree: Boolean = false) {
        Logger3.i(TAG, "onPaySuccess $isFree")
        if (isFree) {
            ToastHelper().show(
                context,
                context.getString(R.string.user_month_card_role_success)
            )
        } else {
            ToastHelper().show(
                context,
                context.getString(R.string.payment_success)
            )
        }
        app.getRoleManager().refresh()
        app.getRoleManager().applyRole(dialogModel.roleId, "onPaySuccess", "", true)
    }

    @SuppressLint("CheckResult")
    private fun onPaymentCancel(dialogModel: RoleTrialDialogViewModel) {
        val currentModel = dialogModel
        if (currentModel.alertRangeFrom != 0) {
            ContextUtil.getApp().getChangeRoleRepo()
                .updateTrialPlanRangeAlerted(currentModel.alertRangeFrom, currentModel.alertRangeTo, false)
                .andThen(
                    Completable
                        .fromAction {
                            RoleTrialDialogManager.showRoleTrialDialogBySavedTrialInfo()
                        }
                )
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe({
                    Logger3.i(TAG, "onPaymentCancel: update and show ok")
                }, { e: Throwable ->
                    Logger3.e(TAG, "onPaymentCancel: update and show err", e)
                })
        } else {
            RoleTrialDialogManager.showRoleTrialDialogBySavedTrialInfo()
        }
    }

    /**
     * Expects "order", "code" and "msg"; a missing key throws JSONException, which is logged, and
     * the event is dropped.
     */
    private fun onReceivePayResult(baen: EventActionBean) {
        if (!baen.jsonData.isNullOrEmpty()) {
            val json = JSONObject(baen.jsonData)
            try {
                val order = json.getString("order")
                val code = json.getInt("code")
                val msg = json.getString("msg")
                Logger3.d(
                    TAG,
                    "onEvent currentOrder = " + currentOrder + ", json=" + json
                )
                // Example: with currentOrder "A", an event for "A" with code 0 applies success, an
                // event for "A" with code 6 goes to onPayFailed, and an event for "B" is ignored.
                // currentOrder is cleared before the work is posted to the main thread.
                if (TextUtils.equals(order, currentOrder) && code == 0) {
                    Logger3.i(TAG, "onEvent: onPaySuccess()")
                    currentOrder = null
                    AndroidSchedulers.mainThread().scheduleDirect(Runnable { onPaySuccess() })
                } else if (TextUtils.equals(order, currentOrder)) {
                    Logger3.i(TAG, "onEvent: onPayFailed ")
                    currentOrder = null
                    AndroidSchedulers.mainThread().scheduleDirect(Runnable { onPayFailed(order, code, msg) })
                }
            } catch (e: JSONException) {
                Logger3.e(TAG, "onEvent: ", e)
            }
        }
    }

    /**
     * The referer carries jumpType 3, source "pendant_home" and the role id. The component is set
     * only when AppUtils reports this package as installed, with the class name taken from
     * bathmosToken.
     */
    private fun redirectToBathmosBuyMonthCardPage() {
        val referer = JSONObject()
        referer.put("jumpType", 3)
        referer.put("source", "pendant_home")
        referer.put("roleID", dialogModel.roleId)
        val refetApp = referer.toString()
        val intent = Intent()
        if (AppUtils.isAppInstalled(
                context,
                context.packageName
            )
        ) {
            intent.component = ComponentName(
                context,
                IBathmosApiProvider.FACTORY.resolve().bathmosToken
            )
        }
        intent.putExtra("referer", refetApp)
        // NEW_TASK lets startActivity work when context is not an Activity.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        context?.let {
            // If nothing resolves the intent, no page opens and no message is shown, but
            // buyMonthCard still destroys the dialog.
            if(intent.resolveActivity(it.packageManager) != null){
                context.startActivity(intent)
            }
        }
    }

    /**
     * The buttons are disabled on the calling thread, while the LoadingDialog is created once on
     * the main thread, reused, and shown there.
     */
    private fun showLoading() {
        dialog?.disableButtonClick(true)
        AndroidSchedulers.mainThread().scheduleDirect(Runnable {
            if (loadingDialog == null) {
                loadingDialog = LoadingDialog()
            }
            loadingDialog?.show(context)
        })
    }

    companion object {
        private const val TAG = "trial:MainDlgController"
    }
}
