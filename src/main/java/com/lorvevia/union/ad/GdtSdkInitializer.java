/*
 * Initializes the GDT ad SDK once per process. It applies privacy settings first, then starts the
 * SDK asynchronously. A volatile flag checked outside and inside a class lock guards entry, but
 * the flag becomes true only in the start-success callback. Exceptions and Errors, such as those
 * raised when the GDT classes are absent, are logged instead of propagating to the caller.
 */
package com.lorvevia.union.ad;

import android.app.Application;

import com.lorvevia.union.ad.sdk.LorveviaPrivacyConfig;
import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.managers.setting.GlobalSetting;

import java.util.HashMap;

/**
 * description 初始化广点通sdk.
 */
public final class GdtSdkInitializer {
    /**
     * Volatile so that the unlocked first check sees writes made by the SDK callback thread.
     */
    public static volatile boolean initialized = false;

    public static void init(Application app, String appId) {
        try {
            // Until onStartSuccess runs, initialized stays false, so another call in the meantime
            // passes both checks and initializes again.
            if (!initialized) {
                synchronized (GdtSdkInitializer.class) {
                    if (!initialized) {
                        LorveviaPrivacyConfig config = AdSdkUtils.getPrivacyConfig();
                        // A null privacy config allows applist, MAC and Android-id collection by
                        // default.
                        GlobalSetting.setEnableCollectAppInstallStatus(config != null ? config.isCanUseApplist() : true);
                        boolean canUseMac = config != null ? config.isCanUseMacAddress() : true;
                        boolean canUseAndroidId = config != null ? config.isCanUseAndroidId() : true;
                        HashMap<String, Boolean> privacy = new HashMap<>();
                        privacy.put("mac_address", canUseMac);
                        privacy.put("android_id", canUseAndroidId);
                        GlobalSetting.setAgreeReadPrivacyInfo(privacy);
                        // Privacy settings are applied before the SDK is initialized and started.
                        GDTAdSdk.initWithoutStart(app, appId);
                        GDTAdSdk.start(new GDTAdSdk.OnStartListener() {
                            @Override
                            public void onStartSuccess() {
                                setInitialized(true);
                                AdLog.log("GDT init success");
                            }

                            @Override
                            public void onStartFailed(Exception e) {
                                // A failed start leaves the flag false, so the next init call
                                // retries.
                                setInitialized(false);
                                AdLog.log("GDT init fail");
                            }
                        });
                    }
                }
            }

        } catch (Exception | Error e) {
            AdLog.log("GDT is not implemented");
        }
    }

    /**
     * Returns the value it stored, for use by callers that chain on it.
     */
    public static boolean setInitialized(boolean value) {
        initialized = value;
        return value;
    }
}
