// Stand-in for the Tencent GDT ad SDK (com.qq.e), served by no registry: only the members the app calls; it answers its listeners on the main thread as the SDK would.
package com.qq.e.ads.interstitial2;

import android.app.Activity;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.comm.GdtAdBase;
import com.qq.e.comm.util.AdError;

/** Loads an interstitial; shown, it opens, is exposed and then closed. */
public class UnifiedInterstitialAD extends GdtAdBase {
    private final UnifiedInterstitialADListener listener;
    private VideoOption videoOption;

    public UnifiedInterstitialAD(Activity activity, String posId, UnifiedInterstitialADListener listener) {
        super(posId);
        this.listener = listener;
    }

    public void setVideoOption(VideoOption option) { this.videoOption = option; }

    public void loadAD() {
        handler.postDelayed(() -> {
            AdError error = loadError();
            if (error != null) { listener.onNoAD(error); return; }
            loaded = true;
            listener.onADReceive();
            listener.onRenderSuccess();
            listener.onVideoCached();
        }, LOAD_LATENCY_MS);
    }

    public void show() { show(null); }

    public void show(Activity activity) {
        handler.post(() -> {
            if (!isValid()) { listener.onNoAD(new AdError(4014, "ad not ready")); return; }
            shown = true;
            listener.onADOpened();
            listener.onADExposure();
            listener.onADClosed();
        });
    }

    public void close() {
        if (shown) handler.post(listener::onADClosed);
    }

    public void destroy() { loaded = false; }
}
