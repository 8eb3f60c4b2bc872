// Stand-in for the Pangle/CSJ ad SDK with its mediation layer (com.bytedance.sdk.openadsdk), served by no registry: only the members the app calls; it answers its listeners on the main thread as the SDK would.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.os.Bundle;

import com.bytedance.sdk.openadsdk.mediation.bridge.custom.reward.MediationCustomRewardVideoLoader;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationBaseManager;

/** A reward video filled by a network of the waterfall; showing it lets that network play it. */
public class TTRewardVideoAd {
    private final MediationCustomRewardVideoLoader adapter;
    private final MediationBaseManager manager;
    private final long expirationTimestamp = System.currentTimeMillis() + 30 * 60 * 1000L;
    private RewardAdInteractionListener listener;
    private RewardAdInteractionListener playAgainListener;

    public TTRewardVideoAd(MediationCustomRewardVideoLoader adapter, MediationBaseManager manager) {
        this.adapter = adapter;
        this.manager = manager;
    }

    public MediationBaseManager getMediationManager() { return manager; }

    public long getExpirationTimestamp() { return expirationTimestamp; }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) { this.listener = listener; }

    public void setRewardPlayAgainInteractionListener(RewardAdInteractionListener listener) { this.playAgainListener = listener; }

    public void showRewardVideoAd(Activity activity) {
        if (!manager.isReady()) {
            if (listener != null) listener.onVideoError();
            return;
        }
        adapter.showAd(activity);
    }

    public interface RewardAdInteractionListener {
        void onAdShow();
        void onAdVideoBarClick();
        void onAdClose();
        void onVideoComplete();
        void onVideoError();
        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg);
        void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo);
        void onSkippedVideo();
    }
}
