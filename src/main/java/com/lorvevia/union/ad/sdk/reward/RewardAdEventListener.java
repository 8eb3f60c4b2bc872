package com.lorvevia.union.ad.sdk.reward;

/**
 * The same type serves the play-again listener, so these callbacks can fire for a replay as well
 * as the first play.
 */
public interface RewardAdEventListener {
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

    /**
     * 广告结束 激励发放
     * @param verify
     */
    void onReward(boolean verify);
}
