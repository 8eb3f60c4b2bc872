// Stand-in for the OPPO ad SDK (com.heytap.msp.mobad), served by no registry: only the members the app calls; it answers its listeners on the main thread as the SDK would.
package com.heytap.msp.mobad.api.ad;

import android.content.Context;

import com.heytap.msp.mobad.api.listener.IRewardVideoAdListener;
import com.heytap.msp.mobad.api.params.RewardVideoAdParams;

/** Loads a reward video; shown, it plays through: start, complete, reward, close. */
public class RewardVideoAd extends MobAdBase {
    private final IRewardVideoAdListener listener;

    public RewardVideoAd(Context context, String posId, IRewardVideoAdListener listener) {
        super(posId);
        this.listener = listener;
    }

    public void loadAd(RewardVideoAdParams params) {
        handler.post(() -> {
            if (destroyed) return;
            String error = loadError();
            if (error != null) { listener.onAdFailed(-1, error); return; }
            ready = true;
            listener.onAdSuccess();
        });
    }

    public void showAd() {
        handler.post(() -> {
            if (!isReady()) { listener.onAdFailed(-1, "ad not ready"); return; }
            ready = false;
            listener.onVideoPlayStart();
            listener.onVideoPlayComplete();
            listener.onReward();
            listener.onVideoPlayClose(0L);
        });
    }
}
