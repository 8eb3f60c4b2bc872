// Stand-in for the Tencent GDT ad SDK (com.qq.e), served by no registry: only the members the app calls; it answers its listeners on the main thread as the SDK would.
package com.qq.e.ads.rewardvideo;

import android.app.Activity;
import android.content.Context;

import com.qq.e.comm.GdtAdBase;
import com.qq.e.comm.util.AdError;

import java.util.HashMap;
import java.util.Map;

/** Loads a reward video; shown, it plays through: show, expose, complete, reward, close. */
public class RewardVideoAD extends GdtAdBase {
    private final RewardVideoADListener listener;

    private final boolean volumeOn;

    public RewardVideoAD(Context context, String posId, RewardVideoADListener listener, boolean volumeOn) {
        super(posId);
        this.listener = listener;
        this.volumeOn = volumeOn;
    }

    public void loadAD() {
        handler.postDelayed(() -> {
            AdError error = loadError();
            if (error != null) { listener.onError(error); return; }
            loaded = true;
            listener.onADLoad();
            listener.onVideoCached();
        }, LOAD_LATENCY_MS);
    }

    public void showAD() { showAD(null); }

    public void showAD(Activity activity) {
        handler.post(() -> {
            if (!isValid()) { listener.onError(new AdError(4014, "ad not ready")); return; }
            shown = true;
            listener.onADShow();
            listener.onADExpose();
            listener.onVideoComplete();
            Map<String, Object> reward = new HashMap<>();
            reward.put("transId", posId + ":" + System.currentTimeMillis());
            listener.onReward(reward);
            listener.onADClose();
        });
    }
}
