/*
 * This is the static entry point for the ad SDK. init checks the Application and config, stores
 * them in the shared AdSdkUtils fields, and creates or reuses the single AdLoadManagerImpl held in
 * LoadManagerHolder.loadManager. getLoadManager returns that manager only after init has
 * completed. Before that, it returns a new UninitLoadManager on every call. release forwards to
 * whatever getLoadManager returns.
 */
package com.lorvevia.union.ad.sdk;

import android.app.Application;
import android.text.TextUtils;

import com.lorvevia.union.ad.AdLoadManagerImpl;
import com.lorvevia.union.ad.AdSdkUtils;
import com.lorvevia.union.ad.LoadManagerHolder;
import com.lorvevia.union.ad.UninitLoadManager;

/**
 * 广告SDK管理类
 */

public class LorveviaAdSDK {

    //保存向上转型MampodLoadManager实例对象
    private static LorveviaLoadManager lorveviaLoadManager;
    //SDK 是否初始化完成
    private static boolean isInit;

    /**
     * @param application    应用
     * @param lorveviaAdConfig lorveviaAdConfig
     * @return lorveviaLoadManager
     */
    private static LorveviaLoadManager getLorveviaLoadManager(Application application, LorveviaAdConfig lorveviaAdConfig) {
        // Creation runs under the LoadManagerHolder class lock, so only one AdLoadManagerImpl is
        // created. If one already exists, it is reused together with the config it was built with.
        synchronized (LoadManagerHolder.class) {
            if (LoadManagerHolder.loadManager == null) {
                synchronized (LoadManagerHolder.class) {
                    if (LoadManagerHolder.loadManager == null) {
                        LoadManagerHolder.loadManager = new AdLoadManagerImpl(application, lorveviaAdConfig);
                    }
                }
            }
            return LoadManagerHolder.loadManager;
        }
    }

    /**
     * 初始化SDK, 加入同步逻辑
     */
    public synchronized static void init(Application application, LorveviaAdConfig lorveviaAdConfig) {
        //已经初始化完成不需要在初始化
        if (isInit) {
            // Repeated calls return silently, so a config passed on a later call is ignored.
            return;
        }

        // The checks run before any shared state is written, so a thrown exception leaves the SDK
        // uninitialised and init can be called again.
        if (application == null) {
            throw new IllegalStateException("Application cannot be null!!");
        }

        if (lorveviaAdConfig == null) {
            throw new IllegalStateException("LorveviaAdConfig cannot be null!!");
        }

        if (TextUtils.isEmpty(lorveviaAdConfig.getAppId())) {
            throw new IllegalStateException("AppID cannot be null!!");
        }

        AdSdkUtils.application = application;
        AdSdkUtils.adConfig = lorveviaAdConfig;

        lorveviaLoadManager = getLorveviaLoadManager(application, lorveviaAdConfig);

        // This flag is set only after the manager exists, so a failure while creating it leaves
        // isInit false.
        isInit = true;
    }

    /**
     * 初始化工作开启后，可以通过此方法获取到实例对象，
     * 相应的广告加载
     *
     * @return lorveviaLoadManager对象
     */
    public static LorveviaLoadManager getLoadManager() {
        if (lorveviaLoadManager != null && isInit) {
            return lorveviaLoadManager;
        }
        // This fallback is returned until init succeeds, and it is a fresh object each time.
        return new UninitLoadManager();
    }

    /**
     * 释放广告资源
     */
    public static void release() {
        getLoadManager().release();
    }
}
