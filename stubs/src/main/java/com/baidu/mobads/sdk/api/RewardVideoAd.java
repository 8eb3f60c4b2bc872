// Stand-in for the Baidu ad SDK (com.baidu.mobads.sdk.api), served by no registry: only the members the app calls; it answers its listeners on the main thread as the SDK would.
package com.baidu.mobads.sdk.api;

import android.content.Context;

/** Loads a reward video; shown, it plays through: show, completion, reward, close. */
public class RewardVideoAd extends BaiduAdBase {
    private final RewardVideoAdListener listener;
    private boolean showDialogOnSkip = true;
    private int downloadAppConfirmPolicy;

    public RewardVideoAd(Context context, String adPlaceId, RewardVideoAdListener listener) {
        super(adPlaceId);
        this.listener = listener;
    }

    public void setDownloadAppConfirmPolicy(int policy) { downloadAppConfirmPolicy = policy; }

    public void setShowDialogOnSkip(boolean show) { showDialogOnSkip = show; }

    public void load() {
        handler.post(() -> {
            if (destroyed) return;
            String error = loadError();
            if (error != null) { listener.onAdFailed(error); return; }
            ready = true;
            listener.onAdLoaded();
            listener.onVideoDownloadSuccess();
        });
    }

    public void show() {
        handler.post(() -> {
            if (!isReady()) { listener.onAdFailed("ad not ready"); return; }
            ready = false;
            listener.onAdShow();
            listener.playCompletion();
            listener.onRewardVerify(true);
            listener.onAdClose(1f);
        });
    }

    public interface RewardVideoAdListener {
        void onAdShow();
        void onAdClick();
        void onAdClose(float playProgress);
        void onAdFailed(String message);
        void onVideoDownloadSuccess();
        void onVideoDownloadFailed();
        void playCompletion();
        void onAdSkip(float playProgress);
        void onAdLoaded();
        void onRewardVerify(boolean verify);
    }
}
