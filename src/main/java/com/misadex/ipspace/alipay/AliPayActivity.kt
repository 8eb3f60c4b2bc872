/*
 * Runs one Alipay payment in a short-lived activity that reports its outcome to
 * DomesticPayManager. start() passes the order string as the "param" extra, and onCreate launches
 * payWithAlipay on the activity's main-thread scope. The blocking SDK call payV2 runs on the IO
 * dispatcher, and its result map is wrapped in AliPayResult. Every path finishes the activity
 * before it reports: onPayResult on success, handleError otherwise.
 */
package com.misadex.ipspace.alipay

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import com.alipay.sdk.app.PayTask
import com.misadex.ipspace.DomesticPayManager
import com.misadex.pay.domestic.R
import com.wx.desktop.core.exception.ClientCodeMapping
import com.wx.desktop.core.exception.ThirdSdkErr
import com.wx.desktop.core.exception.UserCancelException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.Dispatchers
import logging.Logger3

private const val TAG = "DomesticPay_AlipayActivity"
private const val AliPayErrCode = 90011

class AliPayActivity : Activity(), CoroutineScope by MainScope() {

    companion object {

        /**
         * @param param 加签新订单的数据
         */
        fun start(context: Context, param: String) {
            val intent = Intent(context, AliPayActivity::class.java)
            intent.putExtra("param", param)
            // NEW_TASK lets callers pass an application or service context, not only an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val param = intent.getStringExtra("param") ?: ""
        Logger3.i(TAG, "intent get data = $param")

        launch {
            payWithAlipay(param)
        }
    }

    private suspend fun payWithAlipay(param: String) {
        // Any exception from PayTask or AliPayResult becomes a ThirdSdkErr with code
        // AliPayErrCode, and no result is parsed.
        val payResult = try {
            withContext(Dispatchers.IO) {
                val alipay = PayTask(this@AliPayActivity)
                // 使用 sdk 中的 payV2 方法发起支付
                val map = alipay.payV2(param, true)
                AliPayResult(map)
            }
        } catch (e: Exception) {
            val err = ThirdSdkErr(
                AliPayErrCode,
                getString(R.string.alipay_exception),
                e
            )
            finish()
            DomesticPayManager.INSTANCE.handleError(err)
            return
        }


        Logger3.i(TAG, "payResult = $payResult")
        val response = payResult.toResponse()

        // Only the exact status "9000" counts as success.
        if (TextUtils.equals(payResult.resultStatus, "9000")) {
            finish()
            DomesticPayManager.INSTANCE.onPayResult(response)
        } else {
            // A status containing a 6 anywhere, such as "6001", counts as user cancel. Other
            // statuses, such as "4000", go to the mapper as an Int, with AliPayErrCode as the
            // default.
            val e = if (payResult.resultStatus?.contains("6") == true) {
                UserCancelException("用户取消支付宝支付")
            } else {
                val errCode = ClientCodeMapping.mapper
                    .toErrorCodeOrDefault(payResult.resultStatus?.toIntOrNull(), AliPayErrCode)
                ThirdSdkErr(
                    errCode,
                    getString(R.string.alipay_exception) + payResult.result,
                    Exception(response.toString())
                )
            }
            finish()
            DomesticPayManager.INSTANCE.handleError(e)
        }
    }
}
