/*
 * Interaction events for an interstitial ad that has been shown: display, click, close, video
 * completion, skip, video error and render failure with a code.
 */
package com.lorvevia.union.ad.sdk.interstitial;

public interface InterstitialAdEventListener {

    /**
     * 广告展示
     */
    void onAdShow();

    /**
     * 广告被点击
     */
    void onAdClick();

    /**
     * 广告关闭
     */
    void onAdClose();

    /**
     * 视频广告播放完成
     */
    void onVideoComplete();

    /**
     * 跳过视频播放
     */
    void onSkippedVideo();

    /**
     * 视频发生错误
     */
    void onVideoError();

    /**
     * 广告渲染失败
     */
    void onRenderFail(int code, String message);

}
