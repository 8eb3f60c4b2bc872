/*
 * Parses the "response" extra of a payment broadcast into a PayResponse and logs its fields. It
 * then passes the code, message and order to the PayResultHandler singleton.
 */
package com.wx.desktop.third.paysdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.client.platform.opensdk.pay.PayResponse;

import payresult.PayResultHandler;

import logging.Logger3;

public class OppoPayResultReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String intentAction = intent.getAction();

        String response = intent.getStringExtra("response");
        PayResponse resp = PayResponse.parse(response);
        Logger3.INSTANCE.d("OppoPayResultReceiver", "支付广播结果:" + resp.mErrorCode + "," + resp.mMsg + ",order=" + resp.mOder + ",mPayChannel=" + resp.mPayChannel + "," + resp.mRawMsg);
        int code = resp.mErrorCode;
        // 状态码 1001 按 0 处理
        if (code == 1001) {
            code = 0;
        }
        // Codes reach the handler unchanged except 1001, which arrives as 0; for example, 1001
        // gives 0 and -1 stays -1.
        PayResultHandler.getInstance().onPayResult(context, code,resp.mMsg, resp.mOder);
    }
}
