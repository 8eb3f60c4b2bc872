package com.lorvevia.union.ad.sdk;

import android.view.ViewGroup;

import com.lorvevia.union.ad.sdk.feed.NativeExpressAdListener;
import com.lorvevia.union.ad.sdk.interstitial.InterstitialAdListener;
import com.lorvevia.union.ad.sdk.reward.RewardVideoAdListener;
import com.lorvevia.union.ad.sdk.splash.SplashAdListener;
import com.lorvevia.union.ad.sdk.unified.NativeUnifiedAdListener;

/**
 * 提供开发者主动拉取广告的方式
 */

public interface LorveviaLoadManager {

    /**
     * 模板信息流广告加载
     */
    void loadNativeExpressAd(LorveviaAdParam lorveviaAdParam, NativeExpressAdListener nativeExpressAdListener);

    /**
     * 开屏广告加载
     */
    void loadSplashAd(LorveviaAdParam lorveviaAdParam, ViewGroup splashContainer, SplashAdListener splashAdListener);

    /**
     * 插屏广告加载
     */
    void loadInterstitialAd(LorveviaAdParam lorveviaAdParam, InterstitialAdListener interstitialAdListener);

    /**
     * 激励视频广告拉取
     */
    void loadRewardVideoAd(LorveviaAdParam lorveviaAdParam, RewardVideoAdListener rewardVideoAdListener);

    /**
     * 拉取自定义渲染的信息流广告
     * @param lorveviaAdParam  参数
     * @param nativeExpressAdListener 监听
     */
    void loadNativeUnifiedAd(LorveviaAdParam lorveviaAdParam, NativeUnifiedAdListener nativeExpressAdListener);

    /**
     * 广告资源释放
     */
    void release();
}
