package com.lorvevia.union.ad.sdk.splash;

/**
 *   启动广告回调监听
 */
public interface SplashAdListener {
    /**
     * 广告加载成功
     */
    void onADLoaded(LorveviaSplashAd lorveviaSplashAd);
    /**
     * 广告显示
     */
    void onAdShow();

    /**
     * 广告关闭
     */
    void onAdClose();

    /**
     * 广告点击
     */
    void onAdClick();

    /**
     * 广告加载失败
     */
    void onAdFailed(int code, String errorMsg);
}
