/*
 * Starts the Baidu ad SDK, guarded by the volatile initialized flag and a class lock. The flag
 * turns true only inside the SDK's success callback and false again on failure. So a call made
 * before success arrives, or after a failure, builds the config and calls init again. Any
 * Exception or Error, such as a missing SDK class at runtime, is caught and only logged.
 */
package com.lorvevia.union.ad;

import android.app.Application;

import com.baidu.mobads.sdk.api.BDAdConfig;
import com.baidu.mobads.sdk.api.BDDialogParams;

/**
 * Initialize Baidu Ad SDK if it is not initialized.
 */
public final class BaiduAdInitializer {

    /**
     * Read by BaiduRewardAd.isInitialized and written only by the init listener.
     */
    public volatile static boolean initialized = false;

    public static void init(Application application, String appId) {
        try {
            BDAdConfig config = null;
            if (!initialized) {
                synchronized (BaiduAdInitializer.class) {
                    if (!initialized) {
                        config = new BDAdConfig.Builder()
                                .setAppName(AdSdkUtils.getAppName())
                                .setAppsid(appId)
                                .setBDAdInitListener(new BDAdConfig.BDAdInitListener() {
                                    @Override
                                    public void success() {
                                        initialized = true;

                                        AdLog.log("BD init success");
                                    }

                                    @Override
                                    public void fail() {
                                        initialized = false;

                                        AdLog.log("BD init fail");
                                    }
                                })
                                .setDialogParams(new BDDialogParams.Builder()
                                        .setDlDialogType(0)
                                        .setDlDialogAnimStyle(0)
                                        .build())
                                .setDebug(AdSdkUtils.isDebug())
                                .build(application)
                        ;
                        config.init();
                    }
                }
            }
        } catch (Exception | Error ex) {
            AdLog.log("BD is not implemented");
        }
    }
}
