/*
 * Starts the vivo SDK on a pool thread when a vivo app id is set, and signals init success to the
 * mediation layer once that start returns.
 */
package com.lorvevia.union.ad.adn.mg.adapter.vivo;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.mediation.bridge.custom.MediationCustomInitLoader;
import com.bytedance.sdk.openadsdk.mediation.custom.MediationCustomInitConfig;
import com.lorvevia.union.ad.AdSdkUtils;
import com.lorvevia.union.ad.AdThreadUtils;

import java.util.Map;

public class VivoCustomInit extends MediationCustomInitLoader {
    @Override
    public void initializeADN(final Context context, MediationCustomInitConfig adConfig, Map<String, Object> serviceConfig) {
        final String vivoAppid = AdSdkUtils.getVivoAppId();
        // With no app id, the method returns without calling callInitSuccess.
        if (TextUtils.isEmpty(vivoAppid)) return;
        AdThreadUtils.threadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // If the SDK start throws, the exception is swallowed and callInitSuccess is
                    // never called.
                    AdSdkUtils.initVivoSdk((Application)context.getApplicationContext(),vivoAppid);
                    callInitSuccess();
                } catch (Exception e) {
                    // ignore
                }
            }
        });
    }

    @Override
    public String getNetworkSdkVersion() {
        // A fixed version string, not read from the SDK.
        return "5.7.6.0";
    }
}
