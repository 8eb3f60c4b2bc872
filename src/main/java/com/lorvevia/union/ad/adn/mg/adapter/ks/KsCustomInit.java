/*
 * Initializes the KsAdSDK as a custom network inside the mediation framework. Nothing happens when
 * no app id is configured. Otherwise the SDK is started on the shared worker pool, and the
 * mediation layer is told of success only after that call returns without throwing.
 */
package com.lorvevia.union.ad.adn.mg.adapter.ks;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.mediation.bridge.custom.MediationCustomInitLoader;
import com.bytedance.sdk.openadsdk.mediation.custom.MediationCustomInitConfig;
import com.kwad.sdk.api.KsAdSDK;
import com.lorvevia.union.ad.AdSdkUtils;
import com.lorvevia.union.ad.AdThreadUtils;
import com.lorvevia.union.ad.KsSdkInitializer;

import java.util.Map;

public class KsCustomInit extends MediationCustomInitLoader {

    @Override
    public void initializeADN(Context context, MediationCustomInitConfig adConfig, Map<String, Object> extraObject) {
        final String ksAppid = AdSdkUtils.getKuaishouAppId();

        // With a null or empty id the method returns without reporting success or failure, so the
        // mediation layer gets no init callback at all.
        if (TextUtils.isEmpty(ksAppid)) {
            return;
        }

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    // The application context is used so the SDK is not tied to a short-lived
                    // Activity. Any Exception here is swallowed, which skips callInitSuccess and
                    // sends no failure signal.
                    KsSdkInitializer.initKsSdk(((Application) context.getApplicationContext()), ksAppid);
                    callInitSuccess();
                } catch (Exception ignored) {
                }
            }
        };

        AdThreadUtils.threadPool.execute(runnable);

    }

    @Override
    public String getNetworkSdkVersion() {
        // Catches Error, not Exception, so a failure to link or run the SDK class falls back to
        // the fixed string below instead of crashing the caller.
        try {
            return KsAdSDK.getSDKVersion();
        } catch (Error ignored) {
            return "3.3.32";
        }
    }

}
