/*
 * Wraps a RewardAdEventListener: reward, video and ad events are passed on to the listener given
 * to setListener and are dropped while none is set. onBiddingWFWin works on the AdLoadListener
 * from the constructor, which must be a RewardVideoAdManager. It shows the manager's sdkLoader on
 * the manager's activity when possible; otherwise the manager's reward listener receives a render
 * failure with code 5.
 */
package com.lorvevia.union.ad.adn.mg.adapter;

import com.lorvevia.union.ad.AdLoadListener;
import com.lorvevia.union.ad.AdLog;
import com.lorvevia.union.ad.AdSdkUtils;
import com.lorvevia.union.ad.BaseAd;
import com.lorvevia.union.ad.RewardVideoAdManager;
import com.lorvevia.union.ad.sdk.reward.RewardAdEventListener;

public class MgCustomerRewardListener implements RewardAdEventListener {
    /**
     * Null until setListener is called; each forwarding method checks for null, so earlier events
     * are dropped.
     */
    private RewardAdEventListener listener;


    public MgCustomerRewardListener(AdLoadListener loadListener) {
        mLoadListener = loadListener;
    }

    public AdLoadListener mLoadListener;

    public void onBiddingWFWin() {
        if (mLoadListener != null) {
            // Throws ClassCastException unless the load listener is a RewardVideoAdManager.
            RewardVideoAdManager manager = (RewardVideoAdManager) mLoadListener;
            AdLog.log("Reward onBiddingWFWin");
            BaseAd currentAd = manager.sdkLoader;
            // show the waterfall winner if it is ready and the activity is still usable
            if (currentAd != null && currentAd.isAvailable() && !AdSdkUtils.isActivityUnavailable(manager.activity)) {
                manager.sdkLoader.show(manager.activity);
            } else {
                RewardAdEventListener eventListener = manager.rewardListener;
                if (eventListener != null) {
                    eventListener.onRenderFail(5, "");
                }
            }
        }

    }

    public void onVideoComplete() {
        if (listener != null) {
            this.listener.onVideoComplete();
        }
    }

    public void onVideoError() {
        if (listener != null) {
            this.listener.onVideoError();
        }
    }

    public void onReward(boolean verify) {
        if (listener != null) {
            this.listener.onReward(verify);
        }
    }

    public void onSkippedVideo() {
        if (listener != null) {
            this.listener.onSkippedVideo();
        }
    }


    public void onAdShow() {
        if (listener != null) {
            this.listener.onAdShow();
        }
    }

    public void onAdClick() {
        if (listener != null) {
            this.listener.onAdClick();
        }
    }

    public void onAdClose() {
        if (listener != null) {
            this.listener.onAdClose();
        }
    }

    public void onRenderFail(int code, String message) {
        if (listener != null) {
            this.listener.onRenderFail(code, message);
        }
    }

    public void setListener(RewardAdEventListener listener) {
        this.listener = listener;
    }
}
