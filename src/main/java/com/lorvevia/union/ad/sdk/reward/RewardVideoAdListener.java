/*
 * Receives the loaded reward video ad, or an error code and message when loading fails.
 */
package com.lorvevia.union.ad.sdk.reward;

public interface RewardVideoAdListener {
    /**
     * 返回激励视频的实例
     */
    void onRewardVideoAdLoad(LorveviaRewardVideoAd lorveviaRewardVideoAd);

    /**
     * 广告加载失败的回调
     */
    void onError(int code, String message);
}
