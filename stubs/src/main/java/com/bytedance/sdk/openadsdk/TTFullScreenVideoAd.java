// Stand-in for the Pangle/CSJ ad SDK with its mediation layer (com.bytedance.sdk.openadsdk), served by no registry: only the members the app calls; it answers its listeners on the main thread as the SDK would.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.mediation.bridge.custom.interstitial.MediationCustomInterstitialLoader;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationBaseManager;

/** A full-screen (interstitial) ad filled by a network of the waterfall; showing it lets that network show it. */
public class TTFullScreenVideoAd {
    private final MediationCustomInterstitialLoader adapter;
    private final MediationBaseManager manager;
    private final long expirationTimestamp = System.currentTimeMillis() + 30 * 60 * 1000L;
    private FullScreenVideoAdInteractionListener listener;

    public TTFullScreenVideoAd(MediationCustomInterstitialLoader adapter, MediationBaseManager manager) {
        this.adapter = adapter;
        this.manager = manager;
    }

    public MediationBaseManager getMediationManager() { return manager; }

    public long getExpirationTimestamp() { return expirationTimestamp; }

    public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener) { this.listener = listener; }

    public void showFullScreenVideoAd(Activity activity) {
        if (!manager.isReady()) return;
        adapter.showAd(activity);
    }

    public interface FullScreenVideoAdInteractionListener {
        void onAdShow();
        void onAdVideoBarClick();
        void onAdClose();
        void onVideoComplete();
        void onSkippedVideo();
    }
}
