// Stand-in for the Pangle/CSJ ad SDK with its mediation layer (com.bytedance.sdk.openadsdk), served by no registry: only the members the app calls; it answers its listeners on the main thread as the SDK would.
package com.bytedance.sdk.openadsdk;

import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.mediation.bridge.custom.splash.MediationCustomSplashLoader;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationBaseManager;

/** A splash filled by a network of the waterfall; showing it hands the container to that network. */
public class CSJSplashAd {
    private final MediationCustomSplashLoader adapter;
    private final MediationBaseManager manager;
    private SplashAdListener listener;

    public CSJSplashAd(MediationCustomSplashLoader adapter, MediationBaseManager manager) {
        this.adapter = adapter;
        this.manager = manager;
    }

    public MediationBaseManager getMediationManager() { return manager; }

    public void setSplashAdListener(SplashAdListener listener) { this.listener = listener; }

    public void showSplashView(ViewGroup container) {
        adapter.showAd(container);
        if (listener != null) listener.onSplashAdShow(this);
    }

    public interface SplashAdListener {
        void onSplashAdShow(CSJSplashAd ad);
        void onSplashAdClick(CSJSplashAd ad);
        void onSplashAdClose(CSJSplashAd ad, int closeType);
    }
}
