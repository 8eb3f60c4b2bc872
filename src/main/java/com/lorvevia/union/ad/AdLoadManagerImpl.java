/*
 * Entry point of LorveviaLoadManager. The constructor checks the application and config, gets the
 * shared API client, sets up reporting and logging, clears and prefetches position configs, starts
 * each third-party ad network whose app id is set, and then reports success. Each load method
 * checks its arguments and builds a format-specific loader around the same application and client.
 * It then resolves a scene and either gives the loader a cached AdPositionModel or requests one
 * with a callback that hands the result back to that loader. Position types are passed as strings:
 * splash "3", reward "1", interstitial "2", native unified "4" and native express "5". release()
 * calls only MobAdManager.exit.
 */
package com.lorvevia.union.ad;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.heytap.msp.mobad.api.MobAdManager;
import com.lorvevia.union.ad.model.AdPositionModel;
import com.lorvevia.union.ad.sdk.LorveviaAdConfig;
import com.lorvevia.union.ad.sdk.LorveviaAdParam;
import com.lorvevia.union.ad.sdk.LorveviaLoadManager;
import com.lorvevia.union.ad.sdk.feed.NativeExpressAdListener;
import com.lorvevia.union.ad.sdk.interstitial.InterstitialAdListener;
import com.lorvevia.union.ad.sdk.reward.RewardVideoAdListener;
import com.lorvevia.union.ad.sdk.splash.SplashAdListener;
import com.lorvevia.union.ad.sdk.unified.NativeUnifiedAdListener;

public class AdLoadManagerImpl implements LorveviaLoadManager {
    /**
     * Loaders and SDK initialisers get this application context rather than an activity.
     */
    public Application application;
    /**
     * initSdks reads the per-network app ids from it, and notifyInitSuccess reads the init
     * callback from it.
     */
    public LorveviaAdConfig config;
    /**
     * One client from AdSdkProvider, shared by the reporter, the prefetch and every loader built
     * in this class.
     */
    public AdApiClient apiManager;

    public AdLoadManagerImpl(Application application, LorveviaAdConfig config) {
        // Every check runs before any field is set or any SDK is touched, so a bad argument throws
        // IllegalStateException with nothing started.
        if (application == null) {
            throw new IllegalStateException("Application cannot be null!!");
        }

        if (config == null) {
            throw new IllegalStateException("LorveviaAdConfig cannot be null!!");
        }

        // A null or empty app id is rejected because AdSdkProvider.getInstance below is keyed by
        // it.
        if (TextUtils.isEmpty(config.getAppId())) {
            throw new IllegalStateException("AppID cannot be null!!");
        }

        // Fields are assigned before the steps below because initSdks and notifyInitSuccess read
        // config and application from them.
        this.application = application;
        this.config = config;

        // 获取网络请求客户端
        apiManager = AdSdkProvider.getInstance(application, config.getAppId());
        // The returned cache is not kept here; later steps fetch it again with getInstance. The
        // cache is cleared before prefetchAdConfigs runs and before any load method reads its
        // key_*_ad_config_ entries, and notifyInitSuccess runs last, after initSdks returns.
        AdShowCountCache.getInstance(application);

        // 设置埋点上报器
        AdSdkUtils.setReporter(apiManager);

        //广告log开关
        AdLog.initLogger();

        //初始化时清除广告配置
        AdShowCountCache.getInstance(application).clearAdConfigCache();

        //预拉取广告配置
        prefetchAdConfigs(apiManager);

        //初始化其它三方sdk
        initSdks();

        //通知初始化结果
        notifyInitSuccess();
    }

    /**
     * Starts each network whose app id in config is non-empty and logs a no-support line for the
     * others. The networks are independent, so a missing id skips only that network. Only the CSJ
     * branch guards against repeated init and catches failures; the other branches call their
     * initialisers directly.
     */
    public final void initSdks() {
        // 初始化穿山甲广告sdk
        if (!TextUtils.isEmpty(config.getCsjAppId())) {
            String csjAppId = config.getCsjAppId();
            // Double-checked lock on CsjSdkHelper.class: the flag is read again inside the lock,
            // so a manager built after the flag is set skips TTAdSdk.init and start.
            try {
                // 双重检查,保证只初始化一次
                if (!CsjSdkHelper.initialized) {
                    synchronized (CsjSdkHelper.class) {
                        if (!CsjSdkHelper.initialized) {
                            TTAdSdk.init(application, CsjSdkHelper.createConfig(csjAppId));
                            TTAdSdk.start(new CsjInitCallback());
                            // Set only after init and start return without throwing. If either
                            // throws, the flag stays false and a later manager tries again.
                            // CsjRewardAd.isInitialized reads this flag.
                            CsjSdkHelper.initialized = true;
                        }
                    }
                }
            } catch (Exception | Error e) {
                // Catching Error as well as Exception means a LinkageError from a missing CSJ
                // library is logged here instead of escaping the constructor.
                AdLog.log("CSJ is not implemented");
            }
        } else {
            AdLog.log("CSJ SDK no support");
        }
        // 初始化广点通广告sdk
        if (!TextUtils.isEmpty(config.getGdtAppId())) {
            GdtSdkInitializer.init(application, config.getGdtAppId());
        } else {
            AdLog.log("GDT SDK no support");
        }
        // 初始化快手广告sdk
        if (!TextUtils.isEmpty(config.getKuaishouAppId())) {
            KsSdkInitializer.initKsSdk(application, config.getKuaishouAppId());
        } else {
            AdLog.log("KS SDK no support");
        }
        // 初始化百度广告sdk
        if (!TextUtils.isEmpty(config.getBaiduAppId())) {
            BaiduAdInitializer.init(application, config.getBaiduAppId());
        } else {
            AdLog.log("BD SDK no support");
        }
        // 初始化VIVO广告sdk
        if (!TextUtils.isEmpty(config.getVivoAppId())) {
            AdSdkUtils.initVivoSdk(application, config.getVivoAppId());
        } else {
            AdLog.log("VIVO SDK no support");
        }
        // 初始化OPPO广告sdk
        if (!TextUtils.isEmpty(config.getOppoAppId())) {
            AdSdkUtils.initOppoSdk(application, config.getOppoAppId());
        } else {
            AdLog.log("OPPO SDK no support");
        }
    }

    /**
     * 提前请求各广告位的默认广告配置数据
     */
    public final void prefetchAdConfigs(AdApiClient apiManager) {
        // Requests the default scene for all five position types with false and no callback, while
        // the load methods pass true and a callback. Nothing here waits for the results.
        if (apiManager == null) {
            throw new IllegalStateException("apiManager cannot be null!!");
        }
        apiManager.requestAd("3", "default", false, null);
        apiManager.requestAd("1", "default", false, null);
        apiManager.requestAd("2", "default", false, null);
        apiManager.requestAd("5", "default", false, null);
        apiManager.requestAd("4", "default", false, null);
    }

    /**
     * 初始化完成,回调成功接口
     */
    public final void notifyInitSuccess() {
        AdLog.log("LorveviaAd SDK init:onSuccess");
        // Reported as success even when initSdks skipped or failed some networks. The callback
        // receives the id returned by AdSdkUtils.getOwnDeviceId.
        if (config.getInitCallback() != null) {
            config.getInitCallback().onSuccess(AdSdkUtils.getOwnDeviceId(application));
        }
    }

    /**
     * Requires an Activity context and a positive width and height, then builds a SplashAdLoader
     * and either loads it from the cached config or requests one.
     */
    @Override
    public void loadSplashAd(LorveviaAdParam lorveviaAdParam, ViewGroup adContainer, SplashAdListener splashAdListener) {
        if (lorveviaAdParam == null) {
            throw new IllegalStateException("LorveviaAdParam cannot be null!!");
        }

        if (adContainer == null) {
            throw new IllegalStateException("ViewGroup cannot be null!!");
        }

        if (splashAdListener == null) {
            throw new IllegalStateException("SplashAdListener cannot be null!!");
        }

        if (lorveviaAdParam.getContext() == null || !(lorveviaAdParam.getContext() instanceof Activity)) {
            throw new IllegalStateException("LorveviaAdParam.getContext() must be activity!!");
        }

        // Only splash checks size; the other formats check the context and, for native formats,
        // the ad count.
        if (lorveviaAdParam.getWidth() <= 0 || lorveviaAdParam.getHeight() <= 0) {
            throw new IllegalStateException("LorveviaAdParam width/height must be > 0");
        }

        SplashAdLoader splashAdLoader = new SplashAdLoader(application, apiManager, lorveviaAdParam, adContainer, splashAdListener);
        AdLog.log("Splash loadSplashAd start");
        // The scene is read back from the loader's adParam, not from the argument; a null param or
        // empty scene gives "default". Example: scene "home" gives key key_splash_ad_config_home,
        // and no scene gives key_splash_ad_config_default.
        LorveviaAdParam loaderParam = splashAdLoader.adParam;
        String scene;
        if (loaderParam != null && !TextUtils.isEmpty(loaderParam.getScene())) {
            scene = splashAdLoader.adParam.getScene();
        } else {
            scene = "default";
        }
        // 优先使用缓存的广告位配置,没有则重新请求
        AdShowCountCache cache = AdShowCountCache.getInstance(splashAdLoader.context);
        // A cached model loads at once with no request. Otherwise type "3" is requested for this
        // scene, and SplashConfigCallback passes the result to the same loader.
        AdPositionModel model = cache.loadObject("key_splash_ad_config_" + scene, AdPositionModel.class);
        if (model == null) {
            splashAdLoader.adHost.requestAd("3", scene, true, new SplashConfigCallback(splashAdLoader));
        } else {
            splashAdLoader.loadPosition(model);
        }
    }

    /**
     * Same flow as splash without a size check. The manager is fed the config cached under
     * key_reward_ad_config_<scene>, or one requested as type "1".
     */
    @Override
    public void loadRewardVideoAd(LorveviaAdParam lorveviaAdParam, RewardVideoAdListener rewardVideoAdListener) {
        if (lorveviaAdParam == null) {
            throw new IllegalStateException("LorveviaAdParam cannot be null!!");
        }

        if (rewardVideoAdListener == null) {
            throw new IllegalStateException("RewardVideoAdListener cannot be null!!");
        }

        if (lorveviaAdParam.getContext() == null || !(lorveviaAdParam.getContext() instanceof Activity)) {
            throw new IllegalStateException("LorveviaAdParam.getContext() must be activity!!");
        }

        // CsjRewardAd casts its AdLoadListener to RewardVideoAdManager, so the reward loads it
        // serves must be driven by a manager of this type.
        RewardVideoAdManager rewardVideoAdManager = new RewardVideoAdManager(application, apiManager, lorveviaAdParam, rewardVideoAdListener);
        AdLog.log("Reward loadRewardAd start");
        LorveviaAdParam loaderParam = rewardVideoAdManager.adParam;
        String scene;
        if (loaderParam != null && !TextUtils.isEmpty(loaderParam.getScene())) {
            scene = rewardVideoAdManager.adParam.getScene();
        } else {
            scene = "default";
        }
        // 优先使用缓存的广告位配置,没有则重新请求
        AdShowCountCache cache = AdShowCountCache.getInstance(rewardVideoAdManager.context);
        AdPositionModel model = cache.loadObject("key_reward_ad_config_" + scene, AdPositionModel.class);
        if (model == null) {
            rewardVideoAdManager.positionContext.requestAd("1", scene, true, new AdPositionListener(rewardVideoAdManager));
        } else {
            rewardVideoAdManager.loadPosition(model);
        }
    }

    /**
     * Type "2" with cache key key_interstital_ad_config_<scene>. On a cache hit this format calls
     * loadAd rather than loadPosition.
     */
    @Override
    public void loadInterstitialAd(LorveviaAdParam lorveviaAdParam, InterstitialAdListener interstitialAdListener) {
        if (lorveviaAdParam == null) {
            throw new IllegalStateException("LorveviaAdParam cannot be null!!");
        }

        if (interstitialAdListener == null) {
            throw new IllegalStateException("InterstitialAdListener cannot be null!!");
        }

        if (lorveviaAdParam.getContext() == null || !(lorveviaAdParam.getContext() instanceof Activity)) {
            throw new IllegalStateException("LorveviaAdParam.getContext() must be activity!!");
        }

        WaterfallInterstitialAd waterfallInterstitialAd = new WaterfallInterstitialAd(application, apiManager, lorveviaAdParam, interstitialAdListener);
        AdLog.log("Intersitial loaIntersitialAd start");
        LorveviaAdParam loaderParam = waterfallInterstitialAd.adParam;
        String scene;
        if (loaderParam != null && !TextUtils.isEmpty(loaderParam.getScene())) {
            scene = waterfallInterstitialAd.adParam.getScene();
        } else {
            scene = "default";
        }
        // 优先使用缓存的广告位配置,没有则重新请求
        AdShowCountCache cache = AdShowCountCache.getInstance(waterfallInterstitialAd.context);
        AdPositionModel model = cache.loadObject("key_interstital_ad_config_" + scene, AdPositionModel.class);
        if (model == null) {
            waterfallInterstitialAd.loaderFactory.requestAd("2", scene, true, new AdPositionCallbackImpl(waterfallInterstitialAd));
        } else {
            waterfallInterstitialAd.loadAd(model);
        }
    }

    /**
     * Like the reward flow, but it also requires an ad count above zero, using type "4" and key
     * key_native_unified_ad_config_<scene>.
     */
    @Override
    public void loadNativeUnifiedAd(LorveviaAdParam lorveviaAdParam, NativeUnifiedAdListener nativeUnifiedAdListener) {
        if (lorveviaAdParam == null) {
            throw new IllegalStateException("LorveviaAdParam cannot be null!!");
        }

        if (nativeUnifiedAdListener == null) {
            throw new IllegalStateException("NativeUnifiedAdListener cannot be null!!");
        }

        if (lorveviaAdParam.getContext() == null || !(lorveviaAdParam.getContext() instanceof Activity)) {
            throw new IllegalStateException("LorveviaAdParam.getContext() must be activity!!");
        }

        // A count of zero or less throws before any loader is built.
        if (lorveviaAdParam.getAdCount() <= 0) {
            throw new IllegalStateException("LorveviaAdParam.getAdCount() must be > 0!!");
        }

        AdWaterfall nativeAd = new AdWaterfall(application, apiManager, lorveviaAdParam, nativeUnifiedAdListener);
        AdLog.log("NativeUnified loadNativeUnifiedAd start");
        LorveviaAdParam loaderParam = nativeAd.adParam;
        String scene;
        if (loaderParam != null && !TextUtils.isEmpty(loaderParam.getScene())) {
            scene = nativeAd.adParam.getScene();
        } else {
            scene = "default";
        }
        // 优先使用缓存的广告位配置,没有则重新请求
        AdShowCountCache cache = AdShowCountCache.getInstance(nativeAd.context);
        AdPositionModel model = cache.loadObject("key_native_unified_ad_config_" + scene, AdPositionModel.class);
        if (model == null) {
            nativeAd.dataCallback.requestAd("4", scene, true, new NativeAdAdapter(nativeAd));
        } else {
            nativeAd.loadPosition(model);
        }
    }

    /**
     * Same checks as native unified, using type "5" and key key_native_express_ad_config_<scene>.
     * A cache hit goes to loadAds.
     */
    @Override
    public void loadNativeExpressAd(LorveviaAdParam lorveviaAdParam, NativeExpressAdListener templateAdListener) {
        if (lorveviaAdParam == null) {
            throw new IllegalStateException("LorveviaAdParam cannot be null!!");
        }

        if (templateAdListener == null) {
            throw new IllegalStateException("NativeExpressAdListener cannot be null!!");
        }

        if (lorveviaAdParam.getContext() == null || !(lorveviaAdParam.getContext() instanceof Activity)) {
            throw new IllegalStateException("LorveviaAdParam.getContext() must be activity!!");
        }

        if (lorveviaAdParam.getAdCount() <= 0) {
            throw new IllegalStateException("LorveviaAdParam.getAdCount() must be > 0!!");
        }

        NativeExpressAdLoader templateAd = new NativeExpressAdLoader(application, apiManager, lorveviaAdParam, templateAdListener);
        AdLog.log("NativeExpress loadNativeExpressAd start");
        LorveviaAdParam loaderParam = templateAd.adParam;
        String scene;
        if (loaderParam != null && !TextUtils.isEmpty(loaderParam.getScene())) {
            scene = templateAd.adParam.getScene();
        } else {
            scene = "default";
        }
        // 优先使用缓存的广告位配置,没有则重新请求
        AdShowCountCache cache = AdShowCountCache.getInstance(templateAd.context);
        AdPositionModel model = cache.loadObject("key_native_express_ad_config_" + scene, AdPositionModel.class);
        if (model == null) {
            templateAd.apiClient.requestAd("5", scene, true, new NativeAdCallbackAdapter(templateAd));
        } else {
            templateAd.loadAds(model);
        }
    }

    /**
     * Shuts down only MobAdManager; the other networks started in initSdks are left running. Any
     * Exception thrown by exit is caught and ignored.
     */
    @Override
    public void release() {
        try {
            MobAdManager.getInstance().exit(application);
        } catch (Exception e) {

        }
    }
}
