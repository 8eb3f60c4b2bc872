// Stand-in for the OPPO ad SDK (com.heytap.msp.mobad), served by no registry: only the members the app calls; it answers its listeners on the main thread as the SDK would.
package com.heytap.msp.mobad.api.ad;

import android.app.Activity;

import com.heytap.msp.mobad.api.listener.IInterstitialAdListener;

/** Loads an interstitial; shown, it reports show and then close. */
public class InterstitialAd extends MobAdBase {
    private IInterstitialAdListener listener;

    public InterstitialAd(Activity activity, String posId) { super(posId); }

    public void setAdListener(IInterstitialAdListener listener) { this.listener = listener; }

    public void loadAd() {
        handler.post(() -> {
            if (destroyed || listener == null) return;
            String error = loadError();
            if (error != null) { listener.onAdFailed(-1, error); return; }
            ready = true;
            listener.onAdReady();
        });
    }

    public void showAd() {
        handler.post(() -> {
            if (listener == null) return;
            if (!isReady()) { listener.onAdFailed(-1, "ad not ready"); return; }
            listener.onAdShow();
            listener.onAdClose();
        });
    }
}
