// Stand-in for the Pangle/CSJ ad SDK with its mediation layer (com.bytedance.sdk.openadsdk), served by no registry: only the members the app calls; it answers its listeners on the main thread as the SDK would.
package com.bytedance.sdk.openadsdk;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.bytedance.sdk.openadsdk.mediation.bridge.custom.native_ad.MediationCustomNativeAd;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationBaseManager;

import java.util.Map;

/** A template ad that a network of the waterfall filled; render gives the network's view. */
public class TTNativeExpressAd {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final MediationCustomNativeAd ad;
    private final MediationBaseManager manager;
    private ExpressAdInteractionListener listener;

    public TTNativeExpressAd(MediationCustomNativeAd ad, MediationBaseManager manager) {
        this.ad = ad;
        this.manager = manager;
    }

    public MediationBaseManager getMediationManager() { return manager; }

    public void setExpressInteractionListener(ExpressAdInteractionListener listener) { this.listener = listener; }

    public void render() {
        ad.render();
        handler.post(() -> {
            if (listener == null) return;
            View view = ad.getExpressView();
            if (view != null) listener.onRenderSuccess(view, -1f, -2f);
            else listener.onRenderFail(null, "render fail", 106);
        });
    }

    public Map<String, Object> getMediaExtraInfo() { return ad.getMediaExtraInfo(); }

    public View getExpressAdView() { return ad.getExpressView(); }

    public void destroy() { ad.onDestroy(); }

    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);
        void onAdShow(View view, int type);
        void onRenderFail(View view, String msg, int code);
        void onRenderSuccess(View view, float width, float height);
    }
}
