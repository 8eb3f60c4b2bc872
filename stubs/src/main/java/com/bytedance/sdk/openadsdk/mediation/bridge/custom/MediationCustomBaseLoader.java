// Stand-in for the Pangle/CSJ ad SDK with its mediation layer (com.bytedance.sdk.openadsdk), served by no registry: only the members the app calls; it answers its listeners on the main thread as the SDK would.
package com.bytedance.sdk.openadsdk.mediation.bridge.custom;

import com.bytedance.sdk.openadsdk.mediation.custom.MediationCustomServiceConfig;

import java.util.List;
import java.util.Map;

/** What every custom network adapter shares: it reports its load result to the mediation that created it. */
public abstract class MediationCustomBaseLoader {
    /** The mediation's side of a load (set by the mediation before it calls load). */
    public interface LoadCallback {
        void onLoadSuccess(MediationCustomBaseLoader adapter, double price, List<?> nativeAds);
        void onLoadFail(MediationCustomBaseLoader adapter, int code, String msg);
    }

    private LoadCallback loadCallback;
    private MediationCustomServiceConfig serviceConfig;
    private boolean answered;

    public final void attach(MediationCustomServiceConfig config, LoadCallback callback) {
        this.serviceConfig = config;
        this.loadCallback = callback;
    }

    public MediationCustomServiceConfig getServiceConfig() { return serviceConfig; }

    protected final void answer(double price, List<?> nativeAds, int code, String msg, boolean success) {
        LoadCallback cb = loadCallback;
        if (answered || cb == null) return;
        answered = true;
        if (success) cb.onLoadSuccess(this, price, nativeAds); else cb.onLoadFail(this, code, msg);
    }

    public void callLoadSuccess() { answer(0d, null, 0, null, true); }

    public void callLoadSuccess(double price) { answer(price, null, 0, null, true); }

    public void callLoadFail(int code, String msg) { answer(0d, null, code, msg, false); }

    /** 0: normal waterfall, 1: client bidding, 2: server bidding. */
    public int getBiddingType() { return serviceConfig == null ? 0 : serviceConfig.getBiddingType(); }

    public boolean isClientBidding() { return getBiddingType() == 1; }

    public boolean isServerBidding() { return getBiddingType() == 2; }

    public void receiveBidResult(boolean isWin, double winnerPrice, int loseReason, Map<String, Object> extra) {}

    /** Whether the loaded ad can still be shown. */
    public boolean isReadyStatus() { return true; }

    public void onPause() {}

    public void onResume() {}

    public void onDestroy() {}
}
