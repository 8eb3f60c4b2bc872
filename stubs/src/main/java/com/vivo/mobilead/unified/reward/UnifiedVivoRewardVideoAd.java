// Stand-in for the vivo ad SDK (com.vivo.mobilead), served by no registry: only the members the app calls; it answers its listeners on the main thread as the SDK would.
package com.vivo.mobilead.unified.reward;

import android.app.Activity;
import android.content.Context;

import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.VivoAdBase;
import com.vivo.mobilead.unified.base.VivoAdError;
import com.vivo.mobilead.unified.base.callback.MediaListener;

/** Loads a reward video; shown, it plays through: show, video start/completion, reward, close. */
public class UnifiedVivoRewardVideoAd extends VivoAdBase {
    private final UnifiedVivoRewardVideoAdListener listener;
    private MediaListener mediaListener;

    public UnifiedVivoRewardVideoAd(Context context, AdParams params, UnifiedVivoRewardVideoAdListener listener) {
        super(params);
        this.listener = listener;
    }

    public void setMediaListener(MediaListener mediaListener) {
        this.mediaListener = mediaListener;
    }

    public void loadAd() {
        handler.post(() -> {
            if (destroyed) return;
            VivoAdError error = loadError();
            if (error != null) { listener.onAdFailed(error); return; }
            loaded = true;
            listener.onAdReady();
            if (mediaListener != null) mediaListener.onVideoCached();
        });
    }

    public void showAd(Activity activity) {
        handler.post(() -> {
            if (destroyed) return;
            if (!loaded) { listener.onAdFailed(new VivoAdError(40219, "ad not ready")); return; }
            listener.onAdShow();
            if (mediaListener != null) { mediaListener.onVideoStart(); mediaListener.onVideoCompletion(); }
            listener.onRewardVerify();
            listener.onAdClose();
        });
    }
}
