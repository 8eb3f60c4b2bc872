/*
 * Starts the GDT SDK for mediation. initializeADN reads the GDT app id and, when it is non-empty,
 * runs GdtSdkInitializer on the shared thread pool with the application context, then calls
 * callInitSuccess. getNetworkSdkVersion reports the integrated SDK version.
 */
package com.lorvevia.union.ad.adn.mg.adapter.gdt;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.mediation.bridge.custom.MediationCustomInitLoader;
import com.bytedance.sdk.openadsdk.mediation.custom.MediationCustomInitConfig;
import com.lorvevia.union.ad.AdSdkUtils;
import com.lorvevia.union.ad.AdThreadUtils;
import com.lorvevia.union.ad.GdtSdkInitializer;
import com.qq.e.comm.managers.status.SDKStatus;

import java.util.Map;

public class GdtCustomInit extends MediationCustomInitLoader {
    @Override
    public void initializeADN(final Context context, MediationCustomInitConfig initConfig, Map<String, Object> map) {
        final String gdtAppid = AdSdkUtils.getGdtAppId();
        // With an empty app id nothing is scheduled and callInitSuccess is never called; an
        // exception thrown during init also skips it.
        if (!TextUtils.isEmpty(gdtAppid)) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        GdtSdkInitializer.init((Application) context.getApplicationContext(), gdtAppid);
                        callInitSuccess();
                    } catch (Exception e) {
                    }
                }
            };
            AdThreadUtils.threadPool.execute(runnable);
        }
    }

    @Override
    public String getNetworkSdkVersion() {
        String sdkVersion = "";
        try {
            // Any Error thrown here is caught and the empty string is returned instead.
            sdkVersion = SDKStatus.getIntegrationSDKVersion();
        } catch (Error e) {
        }
        return sdkVersion;
    }
}
