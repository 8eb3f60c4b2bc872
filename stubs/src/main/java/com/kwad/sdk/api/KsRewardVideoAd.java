// Stand-in for the Kuaishou ad SDK (com.kwad.sdk.api), served by no registry: only the members the app calls; it answers its listeners on the main thread as the SDK would.
package com.kwad.sdk.api;

import android.app.Activity;

/** Shown, it plays through: start, reward, end, dismiss. */
public class KsRewardVideoAd extends KsAdBase {
    private RewardAdInteractionListener listener;

    KsRewardVideoAd(long posId) { super(posId); }

    public boolean isAdEnable() { return !shown; }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) { this.listener = listener; }

    public void showRewardVideoAd(Activity activity, KsVideoPlayConfig config) {
        handler.post(() -> {
            if (listener == null) return;
            if (shown) { listener.onVideoPlayError(-1, 0); return; }
            shown = true;
            listener.onVideoPlayStart();
            listener.onRewardVerify();
            listener.onVideoPlayEnd();
            listener.onPageDismiss();
        });
    }

    public interface RewardAdInteractionListener {
        void onAdClicked();
        void onPageDismiss();
        void onVideoPlayError(int code, int extra);
        void onVideoPlayEnd();
        void onVideoSkipToEnd(long time);
        void onVideoPlayStart();
        void onRewardVerify();
        void onRewardStepVerify(int currentStep, int totalStep);
        void onExtraRewardVerify(int rewardType);
    }
}
