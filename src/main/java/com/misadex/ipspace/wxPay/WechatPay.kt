/*
 * Sends a WeChat payment request built from a JSON parameter string, through one shared, lazily
 * created instance. The constructor registers the app before pay can run, and pay checks that
 * WeChat is installed before building the request. The payment outcome is not reported here. Only
 * parse or send failures reach DomesticPayManager.handleError, wrapped as a ThirdSdkErr.
 */
package com.misadex.ipspace.wxPay

import com.misadex.ipspace.DomesticPayManager
import com.misadex.pay.domestic.R
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.wx.desktop.core.exception.ThirdSdkErr
import com.wx.desktop.core.util.ContextUtil
import logging.Logger3
import org.json.JSONObject

// 微信支付
class WechatPay {
    private val api: IWXAPI =
        WXAPIFactory.createWXAPI(ContextUtil.getContext(), APP_ID, true)

    /**
     * Registration runs in the constructor, so every instance is registered before its first pay
     * call.
     */
    init {
        api.registerApp(APP_ID)
    }

    // 发送请求
    private fun sendPayRequest(parameters: String) {
        try {
            // Invalid JSON, or any missing key read by getString below, throws here and jumps to
            // the catch, so sendReq is never reached.
            val config = JSONObject(parameters)
            val payReq = PayReq()
            payReq.appId = APP_ID
            payReq.partnerId = config.getString("partnerid")
            payReq.prepayId = config.getString("prepayid")
            payReq.packageValue = config.getString("packageValue")
            payReq.nonceStr = config.getString("noncestr")
            payReq.timeStamp = config.getString("timeStamp")
            payReq.sign = config.getString("sign")
            // The sign type is fixed and is not read from the parameter string.
            payReq.signType = "RSA"
            // Only the request is sent here; the result comes back through WeChat's callback.
            api.sendReq(payReq)
            Logger3.i("DomesticPay_WechatPay", "wxApi sent request")
        } catch (e: Exception) {
            // Any exception is wrapped with code 90010 and the localized message, with the
            // original exception kept as the cause.
            val wxPayException = ThirdSdkErr(
                90010,
                ContextUtil.getContext().getString(R.string.wxpay_exception), e
            )
            DomesticPayManager.INSTANCE.handleError(wxPayException)
        }
    }

    /**
     * 拉起微信客户端
     */
    fun pay(parameters: String) {
        Logger3.i("DomesticPay_WechatPay", "call pay, params: $parameters")
        // When WeChat is missing, the only effect is a log line; no error reaches
        // DomesticPayManager.
        if (api.isWXAppInstalled) {
            Logger3.i("DomesticPay_WechatPay", "WeChat is installed")
            sendPayRequest(parameters)
        } else {
            Logger3.e("DomesticPay_WechatPay", "Wechat is NOT installed")
        }
    }

    companion object {
        const val APP_ID = "YOUR_WECHAT_APP_ID"

        /**
         * The instance is created on first access, and every later access returns that same
         * instance.
         */
        val INSTANCE by lazy { WechatPay() }
    }
}
