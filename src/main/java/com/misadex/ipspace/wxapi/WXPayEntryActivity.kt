/*
 * Receives the WeChat payment callback and turns it into a result for DomesticPayManager. onCreate
 * and onNewIntent both pass the current intent to IWXAPI.handleIntent, which calls back into onReq
 * or onResp on this activity. Only pay responses are acted on. ERR_OK builds a success Response,
 * and every other code builds a CodedException. Both paths call finish() before notifying the
 * manager.
 */
package com.misadex.ipspace.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.misadex.ipspace.DomesticPayManager
import com.misadex.ipspace.wxPay.WechatPay
import com.misadex.pay.domestic.R
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.wx.desktop.api.paysdk.Response
import com.wx.desktop.core.exception.ClientCodeMapping
import com.wx.desktop.core.exception.CodedException
import com.wx.desktop.core.exception.ThirdSdkErr
import com.wx.desktop.core.exception.UserCancelException
import logging.Logger3

class WXPayEntryActivity : Activity(), IWXAPIEventHandler {
    /**
     * Assigned in onCreate; onNewIntent depends on onCreate having run first.
     */
    private lateinit var api: IWXAPI

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        Logger3.i("DomesticPay_WechatPayEntry", "WXPayEntryActivity handle pay result")

        // This API object is used only to decode the incoming intent, so registerApp is not called
        // here.
        api = WXAPIFactory.createWXAPI(this, WechatPay.APP_ID)
        api.handleIntent(intent, this)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // setIntent keeps getIntent() pointing at the latest delivery before it is handled.
        setIntent(intent)
        api.handleIntent(intent, this)
    }

    /**
     * Requests coming from WeChat are ignored.
     */
    override fun onReq(baseReq: BaseReq?) {}

    override fun onResp(baseResp: BaseResp) {
        val payResponse = baseResp as PayResp
        Logger3.i("DomesticPay_WechatPayEntry", "WechatPayActivity onResp: $payResponse")
        // Any type other than COMMAND_PAY_BY_WX leaves the activity open and notifies no one.
        when (baseResp.getType()) {
            ConstantsAPI.COMMAND_PAY_BY_WX -> {
                if (baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
                    handlePaySuccess(payResponse)
                } else {
                    handlePayError(payResponse)
                }
            }
        }
    }

    private fun handlePayError(payResponse: BaseResp) {
        val error: CodedException
        // A user cancel becomes UserCancelException, apart from other failures. Any other code,
        // for example ERR_COMM, goes through ClientCodeMapping, and errStr is appended to the
        // localized message.
        if (payResponse.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            error = UserCancelException("用户取消微信支付")
        } else {
            val code = ClientCodeMapping.mapper.toErrorCode(payResponse.errCode)
            error = ThirdSdkErr(
                code, getString(R.string.wxpay_exception) + payResponse.errStr,
                Exception(payResponse.toString())
            )
        }

        // The activity closes before the error is handed on, on the same path as the success
        // branch.
        finish()
        DomesticPayManager.INSTANCE.handleError(error)
    }

    private fun handlePaySuccess(baseResp: BaseResp) {
        // The success payload is the response's openId, together with its errCode (ERR_OK on this
        // path) and errStr.
        val payResponse = Response<String>()
        payResponse.setResponse(baseResp.openId)
        payResponse.setCode(baseResp.errCode)
        payResponse.setMessage(baseResp.errStr)
        finish()
        DomesticPayManager.INSTANCE.onPayResult(payResponse)
    }

    companion object
}
