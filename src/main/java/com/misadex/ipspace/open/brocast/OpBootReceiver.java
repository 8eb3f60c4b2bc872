/*
 * Broadcast receiver that, in the app's "main" process only, starts the role change manager and
 * reports a boot event to the pendant info. The intent itself is not inspected.
 */
package com.misadex.ipspace.open.brocast;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.wx.desktop.core.util.ContextUtil;

import pendant.PendantApi2;

import logging.Logger3;

import app.AppContext;

public class OpBootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent){
        Context appContext = context.getApplicationContext();

        try {
            if (appContext instanceof Application) {
                Logger3.Logger2.d("OpBootReceiver", "onReceive: BOOT_COMPLETED "
                        + " Role onWallpaperOrPendantLaunch ");
                AppContext initializer = ContextUtil.getInitializer();
                // The work is skipped when there is no initializer or the process name is not
                // "main". Any exception below is logged and swallowed rather than thrown from
                // onReceive.
                if (initializer != null && "main".equals(initializer.getProcessName())) {
                    initializer.getRoleChangeMgr().start();
                    PendantApi2.PROVIDER.get().getPendantInfo().onEvent("OpBootReceiverBOOT_COMPLETED");
                }
            }
        } catch (Exception e) {
            Logger3.Logger2.e("OpBootReceiver", "onReceive: BOOT_COMPLETED handling failed", e);
        }
    }
}
