/*
 * Runs one domestic payment at a time and returns its outcome to a suspended caller.
 * choosePaymentAndPay cancels any chooser still alive, swaps in a fresh CompletableDeferred, opens
 * PaymentChooserActivity with product details parsed from the JSON parameters, and suspends on the
 * deferred. userConfirm merges the chosen channel into those parameters, posts them to the server,
 * and launches WeChat or Alipay with the returned orderString. The deferred is completed by
 * onPayResult, cancelPayment, or handleError in its exception mode, and each of these also
 * finishes the chooser held in paymentChooserRef.
 */
package com.misadex.ipspace

import androidx.compose.runtime.internal.StabilityInferred
import com.misadex.ipspace.alipay.AliPayActivity
import com.misadex.ipspace.ui.PaymentChooserActivity
import com.misadex.ipspace.ui.ProductInfo
import com.misadex.ipspace.wxPay.WechatPay
import com.misadex.pay.domestic.R
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.wx.desktop.api.paysdk.Response
import com.wx.desktop.core.exception.CodedException
import com.wx.desktop.core.exception.NetworkErr
import com.wx.desktop.core.exception.ServerInternalException
import com.wx.desktop.core.exception.ThirdSdkErr
import com.wx.desktop.core.exception.UserCancelException
import com.wx.desktop.core.util.ContextUtil
import app.util.ToastUtil
import logging.Logger2
import kotlinx.coroutines.CompletableDeferred
import org.json.JSONObject
import java.lang.ref.WeakReference

@StabilityInferred(parameters = 0)
class DomesticPayManager {
    companion object {
        /**
         * Process-wide single instance, created on first access; the lazy delegate's default mode
         * synchronizes that creation.
         */
        val INSTANCE: DomesticPayManager by lazy {
            DomesticPayManager()
        }
    }

    /**
     * Set from outside through setPaymentChooserRef and held weakly; a chooser still reachable
     * through it makes choosePaymentAndPay cancel the previous payment.
     */
    private var paymentChooserRef: WeakReference<PaymentChooserActivity>? = null
    /**
     * Replaced on every choosePaymentAndPay; a CompletableDeferred keeps only its first
     * completion, so a later onPayResult, cancelPayment or handleError for the same payment does
     * not change the result.
     */
    private var responseDeferred: CompletableDeferred<Response<String>> = CompletableDeferred()

    private fun isPaymentAvailable(channel: PayChannel): Boolean {
        // 目前只有检测到未安装微信的时候，可以提前处理
        if (channel == PayChannel.WeChat && !channel.isInstalled()) {
            // Code 10007 takes the branch in handleError that toasts this message as is, rather
            // than the generic error string.
            handleError(CodedException(10007, "请先安装微信 APP，再进行支付"))
            return false
        }
        return true
    }

    private fun concatParameters(
        channel: PayChannel,
        info: ProductInfo
    ): HashMap<String, String> {
        val type = object : TypeToken<HashMap<String, String>>() {}.type
        val hashMap = Gson().fromJson<HashMap<String, String>>(info.payParameters, type)
        // The channel id key is spelled by target API: with WeChat, serverPaymentApi
        // "transform/charge" gives payWay=2, while any other value or a missing key gives
        // payway=2.
        if ("transform/charge" == hashMap["serverPaymentApi"]) {
            hashMap["payWay"] = "${channel.payWayId}"
        } else {
            hashMap["payway"] = "${channel.payWayId}"
        }
        hashMap["subject"] = info.name

        return hashMap
    }

    private suspend fun postPayRequest(
        map: HashMap<String, String>,
        isPayRequest: Boolean
    ): String {
        // False routes to transformCharge and true to userCharge; the raw response string is
        // logged and returned unparsed.
        val response = if (!isPayRequest) {
            ContextUtil.getApp().getHttpApi().transformCharge(map)
        } else {
            ContextUtil.getApp().getHttpApi().userCharge(map)
        }
        Logger2.log.i("DomesticPay", "postPayRequest response: $response")
        return response
    }

    private fun launchPayment(orderString: String, channel: PayChannel) {
        when (channel) {
            PayChannel.WeChat -> {
                WechatPay.INSTANCE.pay(orderString)
            }

            PayChannel.Alipay -> {
                // Alipay is started from the application context, not from the chooser activity.
                val context = ContextUtil.getContext().applicationContext
                AliPayActivity.start(context, orderString)
            }
        }
    }

    private fun startPaymentFlow(
        payParameters: String
    ) {
        val context = ContextUtil.getContext().applicationContext
        // A trial-card purchase is recognised by this substring anywhere in the raw parameters; it
        // keeps the chooser open when bathmos is not running and turns parse failures into a coded
        // Response instead of an exception.
        val isTrialCard = payParameters.contains("buy_trial_role")
        try {
            val params = JSONObject(payParameters)
            val productName = params.getString("productName")
            val money = params.getString("money")
            // For example, money "1990" becomes a price of 19.9.
            val price = money.toFloat() / 100 // 单位是分
            val policyInfo = params.optString("policyInfo")
            
            val info = ProductInfo(
                name = productName,
                price = price,
                payParameters = payParameters,
                policyInfo = policyInfo.takeIf { it.isNotEmpty() && it != "null" }
            )
            
            PaymentChooserActivity.start(context, info, closeWhenBathmosNotRunning = !isTrialCard)
        }catch (e:Exception){
            Logger2.log.e("DomesticPay", "can't find product info from parameters", e)
            if (isTrialCard) {
                // Completes the deferred with a Response carrying code 10004, so the caller gets a
                // result rather than an exception.
                handleError(CodedException(10004, "init payment params", e), true)
            } else {
                // Makes the await in choosePaymentAndPay throw this exception.
                responseDeferred.completeExceptionally(e)
            }
        }
    }


    /**
     * @param params 支付参数
     * @return 支付结果
     * */
    suspend fun choosePaymentAndPay(
        params: String
    ): Response<String> {
        Logger2.log.i("DomesticPay", "choosePaymentAndPay() called with: params = $params")
        // A chooser still alive means an earlier payment is pending; cancelPayment completes its
        // deferred with code -1 before that deferred is replaced below.
        paymentChooserRef?.get()?.let {
            Logger2.log.d("DomesticPay", "choosePaymentAndPay: 取消之前的支付。")
            cancelPayment()
        }

        responseDeferred = CompletableDeferred() // 重置 Deferred 对象

        startPaymentFlow(params)

        // Suspends until a completing path runs; no timeout is applied here.
        return responseDeferred.await()
    }

    /**
     * @param reason 异常对象
     * @param isException 是否是一条异常
     * */
    fun handleError(
        reason: Exception,
        isException: Boolean = false
    ) {
        // Trial-card parameters on the current chooser force isException, so any error ends such a
        // payment with a Response.
        val payParameters = paymentChooserRef?.get()?.productInfo?.payParameters
        var isException: Boolean = isException
        if (payParameters?.contains("buy_trial_role") == true) {
            isException = true
        }
        var code: Int
        var errorMessage: String?
        when (reason) {
            is UserCancelException -> {
                //用户取消
                Logger2.log.w("DomesticPay", "user cancel: ${reason.message}")
                code = -1
                errorMessage = reason.message
            }

            is NetworkErr -> {
                ToastUtil.showShort(ContextUtil.getContext(), "网络不可用")
                code = 20000
                errorMessage = reason.message
            }

            is ThirdSdkErr -> {
                ToastUtil.showShort(ContextUtil.getContext(), reason.message)
                Logger2.issueReporter.report(
                    "DomesticPay pay failed third party error",
                    reason
                )
                code = reason.code
                errorMessage = reason.message
            }

            is CodedException -> {
                code = reason.code
                errorMessage = reason.message
                when (code) {
                    10007 -> {
                        ToastUtil.showShort(ContextUtil.getContext(), errorMessage)
                    }

                    else -> {
                        ToastUtil.showShort(
                            ContextUtil.getContext(),
                            ContextUtil.getContext().getString(
                                R.string.something_wrong,
                                code
                            )
                        )

                        Logger2.issueReporter.report(
                            "pay failed. code=$code,$errorMessage}",
                            reason
                        )
                    }
                }
            }

            else -> {
                Logger2.log.e("DomesticPay", "pay failed", reason)
                Logger2.issueReporter.report(
                    "pay failed:${reason.message}",
                    reason
                )
                // Exceptions of no recognised type are mapped to code 30007 and shown with the
                // generic string.
                code = 30007
                errorMessage = reason.message
                ToastUtil.showShort(
                    ContextUtil.getContext(),
                    ContextUtil.getContext().getString(
                        R.string.something_wrong,
                        code
                    )
                )
            }
        }

        // Without isException the error is only shown and reported: the deferred stays pending and
        // the chooser stays open, which is what happens for errors from userConfirm on non-trial
        // payments.
        if (isException) {
            val response = Response<String>()
            response.code = code
            response.message = errorMessage
            responseDeferred.complete(response) // 传递异常
            finishActivity(paymentChooserRef)
        }
    }

    /**
     * Passes the caller whatever result arrives for the payment, then closes the chooser.
     */
    fun onPayResult(response: Response<String>) {
        responseDeferred.complete(response) // 设置结果
        finishActivity(paymentChooserRef)
    }

    fun setPaymentChooserRef(ref: WeakReference<PaymentChooserActivity>?) {
        this.paymentChooserRef = ref
    }

    /**
     * Completes the current deferred with code -1 and a user-cancel message; if it was already
     * completed the result stays unchanged, but the chooser is still finished.
     */
    fun cancelPayment() {
        val response = Response<String>()
        response.code = -1
        response.message = "用户取消支付"
        responseDeferred.complete(response)
        Logger2.log.w("DomesticPay", response.message)
        finishActivity(paymentChooserRef)
    }

    suspend fun userConfirm(
        info: ProductInfo,
        channel: PayChannel
    ) {

        // A failed check has already been reported through handleError, so no request is sent.
        if (!isPaymentAvailable(channel)) {
            return
        }

        try {
            //1. 最终支付参数
            val parameters: HashMap<String, String> = concatParameters(channel, info)
            //2. 请求订单
            val isPayRequest: Boolean = "transform/charge" != parameters["serverPaymentApi"]
            val response = postPayRequest(parameters, isPayRequest)
            val orderString = try {
                JSONObject(response).getString("orderString")
            } catch (e: Exception) {
                // A response that is not JSON or has no orderString is rethrown as
                // ServerInternalException, so the outer catch passes it to handleError.
                throw ServerInternalException("missing orderString field. response: $response")
            }

            //3. 支付
            launchPayment(orderString, channel)
        } catch (e: Exception) {
            // Uses handleError's default isException of false, so only trial-card payments end
            // here.
            handleError(e)
        }
    }
}
