/*
 * Registers an ad network with the mediation framework. initializeADN reads the configured app id
 * and, only when it is non-empty, runs the SDK initialisation on the shared thread pool, then
 * reports success to the mediation layer. getNetworkSdkVersion asks the SDK manager for its
 * version name and returns an empty string if that call throws.
 */
package com.lorvevia.union.ad.adn.mg.adapter.oppo;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.mediation.bridge.custom.MediationCustomInitLoader;
import com.bytedance.sdk.openadsdk.mediation.custom.MediationCustomInitConfig;
import com.heytap.msp.mobad.api.MobAdManager;
import com.lorvevia.union.ad.AdSdkUtils;
import com.lorvevia.union.ad.AdThreadUtils;

import java.util.Map;

public class OppoCustomInit extends MediationCustomInitLoader {

    @Override
    public void initializeADN(Context ctx, MediationCustomInitConfig mediationCustomInitConfig, Map<String, Object> extraObject) {
        final String oppo_appid = AdSdkUtils.getOppoAppId();
        // With an empty or null app id nothing is started, and neither success nor failure is
        // reported.
        if (!TextUtils.isEmpty(oppo_appid)) {
            // 执行广告网络初始化方法
            AdThreadUtils.threadPool.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // If this call throws, the catch drops the exception and callInitSuccess
                        // is skipped, so success is reported only after initOppoSdk returns
                        // normally.
                        AdSdkUtils.initOppoSdk((Application) ctx.getApplicationContext(), oppo_appid);
                        callInitSuccess();
                    } catch (Exception ignored) {
                    }
                }
            });
        }
    }

    @Override
    public String getNetworkSdkVersion() {
        try {
            return MobAdManager.getInstance().getSdkVerName();
        } catch (Exception e) {
            return "";
        }
    }
}
