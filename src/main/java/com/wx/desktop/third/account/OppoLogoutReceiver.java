/*
 * Handles account broadcasts from the user center. On either logout action it marks the login
 * state false, posts an EVENT_ON_LOGOUT event, and clears the stored account info and session. On
 * a user-info change it only does the clearing. Session clearing runs directly in the process
 * named "main" and goes through the IPC client elsewhere.
 */
package com.wx.desktop.third.account;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.wx.desktop.api.account.AccountProvider;
import com.wx.desktop.common.util.SpUtils;
import com.wx.desktop.core.bean.EventActionBean;
import com.wx.desktop.core.util.ContextUtil;

import app.datastore.SendEventHelper;

import logging.Logger3;

public class  OppoLogoutReceiver extends BroadcastReceiver {
    /**
     * Time in milliseconds of the last logout that was handled; starting at 0 lets the first
     * broadcast through. This state is per receiver instance.
     */
    private long lastLogoutTime = 0L;
    public boolean logoutPending = false;
    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent == null){
            return;
        }
        Logger3.Companion.i("AUTH:OppoLogoutReceiver", "onReceive ------------getAction:  " + intent.getAction());
        if (intent.getAction().equals("com.oppo.usercenter.account_logout") || intent.getAction().equals("com.heytap.usercenter.account_logout")) {
            long now = System.currentTimeMillis();
            // 3 秒内重复的登出广播只处理一次
            if(now - lastLogoutTime < 3000){
                Logger3.Companion.e("AUTH:OppoLogoutReceiver", "短时间内收到多条登出广播");
                return;
            }
            lastLogoutTime = now;
            SpUtils.setLoginState(false);
            //广播登出事件
            EventActionBean eventActionBaen = new EventActionBean();
            eventActionBaen.eventFlag = "EVENT_ON_LOGOUT";
            SendEventHelper.sendEventBus(eventActionBaen);
            Logger3.Companion.i("AUTH:OppoLogoutReceiver", "onReceive LOGOUT");
            clearOauthResponse();
        } else if (intent.getAction().equals("com.usercenter.action.broadcast.USERINFO_CHANGED")) {
            Logger3.Companion.i("AUTH:OppoLogoutReceiver","onReceive CHANGED LOGOUT");
            clearOauthResponse();
        }
    }

    private void clearOauthResponse() {
        Logger3.Companion.i("AUTH:OppoLogoutReceiver","clearOauthResponse ");
        // Account info is removed in every process before the session is cleared.
        SpUtils.setAccountInfo(null);
        // 主进程直接清理会话，其他进程通过跨进程请求通知
        if (ContextUtil.getApp().getProcessName().equals("main")) {
            AccountProvider.FACTORY.resolve().clearSession();
        } else {
            ContextUtil.getApp().getIpcClient().requestAsync(5, 6, "");
        }
    }
}
