/*
 * Builds the CSJ (TTAdSdk) ad configuration and hands out its ad manager, gated by a public
 * volatile flag that this class only reads. createConfig routes the privacy settings through
 * PrivacyControllerAdapter, and getAdManager may be called only once that flag is true.
 */
package com.lorvevia.union.ad;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.lorvevia.union.ad.sdk.LorveviaPrivacyConfig;

/**
 * sdk统一工具类
 */
public final class CsjSdkHelper {

    /**
     * Volatile, so a write on one thread is seen by readers on other threads. While it is false,
     * getAdManager throws and NativeUnifiedAdLoader.isConfigValid returns false.
     */
    public static volatile boolean initialized;

    /**
     * 创建穿山甲配置
     */
    public static TTAdConfig createConfig(String mgId){
        // The privacy config is read once here and wrapped in the controller that the builder
        // keeps.
        LorveviaPrivacyConfig mgConfig = AdSdkUtils.getPrivacyConfig();
        return new TTAdConfig.Builder()
                .appId(mgId)
                .useTextureView(true)
                .appName(AdSdkUtils.getAppName())
                .titleBarTheme(1)
                .allowShowNotify(true)
                .debug(AdSdkUtils.isDebug())
                .directDownloadNetworkType(4, 5, 6)
                .supportMultiProcess(true)
                .useMediation(true)
                .customController(new PrivacyControllerAdapter(mgConfig))
                .build();
    }

    /**
     * 获取穿山甲广告管理器，未初始化时抛出异常
     */
    public static TTAdManager getAdManager() {
        if(initialized == false){
            throw new RuntimeException("CSJ is not init, please check!!");
        }
        return TTAdSdk.getAdManager();
    }

}
