/*
 * Initializes the Baidu ad SDK as a custom network inside the mediation framework and reports that
 * SDK's version. When an app id is configured, init runs on the shared thread pool with the
 * application context, and success is signalled only if the init call returns without throwing;
 * with an empty app id nothing runs and no success is signalled.
 */
package com.lorvevia.union.ad.adn.mg.adapter.bd;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.baidu.mobads.sdk.api.AdSettings;
import com.bytedance.sdk.openadsdk.mediation.bridge.custom.MediationCustomInitLoader;
import com.bytedance.sdk.openadsdk.mediation.custom.MediationCustomInitConfig;
import com.lorvevia.union.ad.AdSdkUtils;
import com.lorvevia.union.ad.BaiduAdInitializer;
import com.lorvevia.union.ad.AdThreadUtils;

import java.util.Map;

public class BdCustomInit extends MediationCustomInitLoader {

    @Override
    public void initializeADN(Context context, MediationCustomInitConfig initConfig, Map<String, Object> extra) {
        String bdAppId = AdSdkUtils.getBaiduAppId();
        if (!TextUtils.isEmpty(bdAppId)) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        BaiduAdInitializer.init((Application) context.getApplicationContext(), bdAppId);
                        callInitSuccess();
                    } catch (Exception exception) {
                        //Do nothing
                    }
                }
            };
            AdThreadUtils.threadPool.execute(runnable);
        }
    }

    @Override
    public String getNetworkSdkVersion() {
        try {
            // Any Error thrown by the SDK version lookup is caught, and a fixed fallback string is
            // returned instead of letting it propagate to the mediation layer.
            return AdSettings.getSDKVersion();
        } catch (Error error) {
            return "9.28";
        }
    }
}
