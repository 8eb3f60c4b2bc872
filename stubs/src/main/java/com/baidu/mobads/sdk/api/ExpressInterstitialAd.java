// Stand-in for the Baidu ad SDK (com.baidu.mobads.sdk.api), served by no registry: only the members the app calls; it answers its listeners on the main thread as the SDK would.
package com.baidu.mobads.sdk.api;

import android.app.Activity;
import android.content.Context;

/** Loads an interstitial; shown, it reports exposed and then close. */
public class ExpressInterstitialAd extends BaiduAdBase {
    private ExpressInterstitialListener listener;
    private boolean dialogFrame = true;

    public ExpressInterstitialAd(Context context, String adPlaceId) { super(adPlaceId); }

    public void setLoadListener(ExpressInterstitialListener listener) { this.listener = listener; }

    public void setDialogFrame(boolean dialogFrame) { this.dialogFrame = dialogFrame; }

    public void load() {
        handler.post(() -> {
            if (destroyed || listener == null) return;
            String error = loadError();
            if (error != null) { listener.onNoAd(-1, error); return; }
            ready = true;
            listener.onADLoaded();
            listener.onAdCacheSuccess();
        });
    }

    public void show(Activity activity) {
        handler.post(() -> {
            if (listener == null) return;
            if (!isReady()) { listener.onADExposureFailed(); return; }
            listener.onADExposed();
            listener.onAdClose();
        });
    }
}
