package com.lorvevia.union.ad.sdk.reward;

import android.app.Activity;

/**
 * @Description:  激励视频广告承载类
 */
public interface LorveviaRewardVideoAd {
    /**
     * 广告展示
     */
    void showRewardVideoAd(Activity activity);

    /**
     * 广告销毁
     */
    void onDestroy();

    /**
     * 广告是否可用
     */
    boolean isValid();

    /**
     * 广告的广告监听
     */
    void setRewardAdInteractionListener(RewardAdEventListener rewardAdEventListener);

    /**
     * 再次播放的广告监听
     */
    void setRewardPlayAgainInteractionListener(RewardAdEventListener rewardPlayAgainInteractionListener);
}
