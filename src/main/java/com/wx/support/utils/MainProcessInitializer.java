/*
 * Runs the one-time startup of the app process in two stages through a lazily created singleton.
 * initMainProcess prepares the X5 web engine, the WebView data directory, the app's actors, the
 * IPC service and the open provider. It goes on to the sensitive stage only when
 * SpUtils.isCheckPlocy() is already true. initMainProcessSensitiveApi then starts process setup,
 * logging, sensitive actors, the ad SDK for a logged-in account, carrier login, user info,
 * tracking and push. Each stage has its own boolean flag, so repeated calls return early.
 */
package com.wx.support.utils;

import android.app.Application;
import android.content.Context;

import ad.load.VideoAdService;

import app.account.AccountApi;
import app.config2.EnvConfig;
import app.util.ProcessUtil;

import com.tencent.smtt.sdk.QbSdk;
import com.wx.desktop.common.track.UmengTracker;
import com.wx.desktop.common.util.SpUtils;
import com.wx.desktop.core.util.ContextUtil;

import logging.Logger;
import logging.DefaultLogger;
import app.startup.Initializer;
import push.PushService;
import runtime.AppRuntime;
import startup.ProcessInitializer;

import java.util.HashMap;

/**
 * 只在app进程中调用
 */
public class MainProcessInitializer {

    private static final String TAG = "MainProcessInitializer";

    /**
     * volatile lets the double-checked locking in getInstance hand a fully built object to other
     * threads.
     */
    private static volatile MainProcessInitializer instance;
    /**
     * Set only after every step of initMainProcess has run, so a call that throws midway leaves it
     * false and the next call repeats all steps.
     */
    private boolean mainProcessInited = false;

    public static MainProcessInitializer getInstance() {
        if (instance == null) {
            synchronized (MainProcessInitializer.class) {
                if (instance == null) {
                    instance = new MainProcessInitializer();
                }
            }
        }
        return instance;
    }

    private void initX5(Context context) {
        // Lets the X5 core be fetched over mobile data as well as Wi-Fi; the callbacks below only
        // log, so nothing here waits for the core to be ready.
        QbSdk.setDownloadWithoutWifi(true);
        QbSdk.initX5Environment(context, new QbSdk.PreInitCallback() {
            @Override
            public void onCoreInitFinished() {
                Logger.Companion.i(TAG, "onCoreInitFinished");
            }

            @Override
            public void onViewInitFinished(boolean isX5) {
                Logger.Companion.i(TAG, "onViewInitFinished isX5: " + isX5);
            }
        });
        // Extra TBS options are passed as a key-to-flag map, with both loader options switched on.
        HashMap<String, Object> map = new HashMap<>();
        map.put("use_speedy_classloader", true);
        map.put("use_dexloader_service", true);
        QbSdk.initTbsSettings(map);
    }

    /**
     * The order matters: X5 first, then the WebView data suffix, then the initializer start.
     * Sensitive SDKs start only if the policy check already passed. Otherwise
     * initMainProcessSensitiveApi must be called later.
     */
    public void initMainProcess() {
        if (mainProcessInited) {
            return;
        }

        Logger.Companion.i(TAG, "initMainProcess: ");

        Application context = ContextUtil.getApplication();
        initX5(context);

        WebViewUtil.setDataDirectorySuffix("main");

        ContextUtil.getInitializer().initActors();
        ContextUtil.getInitializer().startIpcService();

        //check plocy
        if (SpUtils.isCheckPlocy()) {
            initMainProcessSensitiveApi();
        }

        ((Initializer) ContextUtil.getApp().getFinder().getProvider("/open/open_provider")).initialize(context);

        mainProcessInited = true;
    }

    /**
     * Set at the top of initMainProcessSensitiveApi before any work is done, so a second call is
     * rejected even if the first one failed partway.
     */
    private boolean sensitiveApiInited = false;

    /**
     * 初始化统计、推送、广告sdk、自动登录
     */
    public void initMainProcessSensitiveApi() {
        if (!sensitiveApiInited) {
            sensitiveApiInited = true;
        } else {
            Logger.Companion.i(TAG, "initMainProcessSensitiveApi: inited already.");
            return;
        }

        Logger.Companion.i(TAG, "initMainProcessSensitiveApi() called");
        Application context = ContextUtil.getApplication();
        ProcessInitializer.init(context, ProcessUtil.getProcessName(context), false);

        // The logger backend is replaced only after ProcessInitializer.init, so log lines from
        // earlier steps go through whichever delegate was active before.
        Logger.Companion.setDelegate(new DefaultLogger());
        ContextUtil.getInitializer().initSensitiveActors();

        // Without an account the ad SDK is skipped here; initAdSdk is public so it can be run once
        // an account id exists.
        if (AppRuntime.getInstance().getAccountId() != null) {
            // 登录后初始化广告SDK
            initAdSdk();
        } else {
            Logger.Companion.d(TAG, "initMainProcessSensitiveApi: 未登录，不初始化广告 SDK");
        }

        // Sets up carrier one-tap login, in debug mode in the debug environment.
        AccountApi.get().doInitOnMainProcessOnCreate(isDebugEnv());

        ContextUtil.getInitializer().getUserInfoManager().init();

        //统计
        UmengTracker.Companion.init(context);

        //初始化推送
        PushService.get().register(context);
    }

    private boolean isDebugEnv() {
        return EnvConfig.get().isDebugEnv();
    }

    /**
     * 初始化广告sdk
     */
    public void initAdSdk() {
        VideoAdService videoAdService = VideoAdService.INSTANCE.getService();
        // The service lookup may return null, in which case no ad SDK is initialized and nothing
        // is logged.
        if (videoAdService != null) {
            // 壁纸是app进程的所以传递false
            videoAdService.init(ContextUtil.getApplication(), false, "次元互动壁纸");
        }
    }

}
