/*
 * Implements LorveviaLoadManager so that every load request fails without loading anything. Each
 * load method validates its arguments and throws IllegalStateException on bad input. It then logs
 * and immediately calls the listener's failure callback with code 0 and "SDK not init success".
 * release has nothing to free.
 */
package com.lorvevia.union.ad;

import android.app.Activity;
import android.view.ViewGroup;

import com.lorvevia.union.ad.sdk.LorveviaAdParam;
import com.lorvevia.union.ad.sdk.LorveviaLoadManager;
import com.lorvevia.union.ad.sdk.feed.NativeExpressAdListener;
import com.lorvevia.union.ad.sdk.interstitial.InterstitialAdListener;
import com.lorvevia.union.ad.sdk.reward.RewardVideoAdListener;
import com.lorvevia.union.ad.sdk.splash.SplashAdListener;
import com.lorvevia.union.ad.sdk.unified.NativeUnifiedAdListener;

public class UninitLoadManager implements LorveviaLoadManager {
    /**
     * 加载插屏广告
     */
    @Override
    public void loadInterstitialAd(LorveviaAdParam adParam, InterstitialAdListener listener) {
        // Bad arguments throw instead of reaching the listener, so a caller with invalid input
        // gets an exception rather than the usual error callback.
        if (adParam == null) {
            throw new IllegalStateException("LorveviaAdParam cannot be null!!");
        }
        if (listener == null) {
            throw new IllegalStateException("InterstitialAdListener cannot be null!!");
        }
        // The context must be an Activity; a null context fails this same check.
        if (adParam.getContext() == null || !(adParam.getContext() instanceof Activity)) {
            throw new IllegalStateException("LorveviaAdParam.getContext() must be activity!!");
        }
        // The failure is delivered synchronously on the caller's thread, before this method
        // returns.
        AdLog.log("LorveviaAd SDK init:onFail");
        //初始化失败
        listener.onError(0, "SDK not init success");
    }


    /**
     * 加载模板视图
     */
    @Override
    public void loadNativeExpressAd(LorveviaAdParam adParam, NativeExpressAdListener listener) {
        if (adParam == null) {
            throw new IllegalStateException("LorveviaAdParam cannot be null!!");
        }
        if (listener == null) {
            throw new IllegalStateException("NativeExpressAdListener cannot be null!!");
        }
        if (adParam.getContext() == null || !(adParam.getContext() instanceof Activity)) {
            throw new IllegalStateException("LorveviaAdParam.getContext() must be activity!!");
        }
        // Ad count must be positive, a check that the interstitial and reward paths do not make.
        if (adParam.getAdCount() <= 0) {
            throw new IllegalStateException("LorveviaAdParam.getAdCount() must be > 0!!");
        }
        AdLog.log("LorveviaAd SDK init:onFail");
        //初始化失败
        listener.onError(0, "SDK not init success");
    }

    /**
     * 加载自渲染视图
     */
    @Override
    public void loadNativeUnifiedAd(LorveviaAdParam adParam, NativeUnifiedAdListener listener) {
        if (adParam == null) {
            throw new IllegalStateException("LorveviaAdParam cannot be null!!");
        }
        if (listener == null) {
            throw new IllegalStateException("NativeUnifiedAdListener cannot be null!!");
        }
        if (adParam.getContext() == null || !(adParam.getContext() instanceof Activity)) {
            throw new IllegalStateException("LorveviaAdParam.getContext() must be activity!!");
        }
        // Same positive ad-count rule as the express path.
        if (adParam.getAdCount() <= 0) {
            throw new IllegalStateException("LorveviaAdParam.getAdCount() must be > 0!!");
        }
        AdLog.log("LorveviaAd SDK init:onFail");
        //初始化失败
        listener.onError(0, "SDK not init success");
    }

    /**
     * 加载激励视频
     */
    @Override
    public void loadRewardVideoAd(LorveviaAdParam adParam, RewardVideoAdListener listener) {
        if (adParam == null) {
            throw new IllegalStateException("LorveviaAdParam cannot be null!!");
        }
        if (listener == null) {
            throw new IllegalStateException("RewardVideoAdListener cannot be null!!");
        }
        // Reward loads check only params, listener and an Activity context; no size or count is
        // required.
        if (adParam.getContext() == null || !(adParam.getContext() instanceof Activity)) {
            throw new IllegalStateException("LorveviaAdParam.getContext() must be activity!!");
        }
        AdLog.log("LorveviaAd SDK init:onFail");
        //初始化失败
        listener.onError(0, "SDK not init success");
    }


    /**
     * 加载开屏广告
     */
    @Override
    public void loadSplashAd(LorveviaAdParam adParam, ViewGroup container, SplashAdListener listener) {
        if (adParam == null) {
            throw new IllegalStateException("LorveviaAdParam cannot be null!!");
        }
        // Splash also needs a container, checked before the listener, and a positive width and
        // height.
        if (container == null) {
            throw new IllegalStateException("ViewGroup cannot be null!!");
        }
        if (listener == null) {
            throw new IllegalStateException("SplashAdListener cannot be null!!");
        }
        if (adParam.getContext() == null || !(adParam.getContext() instanceof Activity)) {
            throw new IllegalStateException("LorveviaAdParam.getContext() must be activity!!");
        }
        if (adParam.getWidth() <= 0 || adParam.getHeight() <= 0) {
            throw new IllegalStateException("LorveviaAdParam width/height must be > 0");
        }
        // Splash reports through onAdFailed rather than onError, still with code 0.
        AdLog.log("LorveviaAd SDK init:onFail");
        //初始化失败
        listener.onAdFailed(0, "SDK not init success");

    }

    /**
     * Nothing is held, so there is nothing to release.
     */
    @Override
    public void release() {

    }
}
