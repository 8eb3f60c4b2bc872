// Stand-in for the vivo ad SDK (com.vivo.mobilead), served by no registry: only the members the app calls; it answers its listeners on the main thread as the SDK would.
package com.vivo.mobilead.unified.interstitial;

import android.app.Activity;

import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.VivoAdBase;
import com.vivo.mobilead.unified.base.VivoAdError;
import com.vivo.mobilead.unified.base.callback.MediaListener;

/** Loads an interstitial; shown, it reports show and then close. */
public class UnifiedVivoInterstitialAd extends VivoAdBase {
    private final UnifiedVivoInterstitialAdListener listener;
    private MediaListener mediaListener;

    public UnifiedVivoInterstitialAd(Activity activity, AdParams params, UnifiedVivoInterstitialAdListener listener) {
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
        });
    }

    public void showAd() {
        handler.post(() -> {
            if (destroyed) return;
            if (!loaded) { listener.onAdFailed(new VivoAdError(40219, "ad not ready")); return; }
            listener.onAdShow();
            if (mediaListener != null) { mediaListener.onVideoStart(); mediaListener.onVideoCompletion(); }
            listener.onAdClose();
        });
    }
}
