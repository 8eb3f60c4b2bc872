/*
 * Adapts an already loaded Kuaishou feed ad to the LorveviaNativeExpressAd contract. render
 * installs an interaction listener that relays click and show events to the
 * NativeExpressAdListener and sends click and view reports, then asks the SDK to render and relays
 * success or failure. getNativeExpressView returns the SDK's feed view, and destroy drops the
 * reference so later calls return null or report a render failure.
 */
package com.lorvevia.union.ad;

import android.content.Context;
import android.view.View;

import com.kwad.sdk.api.KsFeedAd;
import com.lorvevia.union.ad.model.AdSdkConfigModel;
import com.lorvevia.union.ad.sdk.LorveviaAdParam;
import com.lorvevia.union.ad.sdk.feed.LorveviaNativeExpressAd;
import com.lorvevia.union.ad.sdk.feed.NativeExpressAdListener;

public class KsFeedAdapter implements LorveviaNativeExpressAd {
    public KsFeedAd feedAd;
    public Context context;
    public NativeExpressAdListener listener;
    public AdSdkConfigModel config;
    public LorveviaAdParam param;

    /**
     * The caller supplies the already loaded feed ad; this adapter issues no request of its own.
     */
    public KsFeedAdapter(Context context, AdSdkConfigModel payload, LorveviaAdParam param, KsFeedAd feedAd, NativeExpressAdListener listener) {
        this.context = context;
        this.config = payload;
        this.param = param;
        this.feedAd = feedAd;
        this.listener = listener;
    }

    @Override
    public View getNativeExpressView() {
        if (this.feedAd != null) {
            // Each call asks the SDK for the feed view using the stored context.
            return this.feedAd.getFeedView(context);
        }
        return null;
    }

    @Override
    public void destroy() {
        // Only clears the reference; no SDK release method is called.
        if (this.feedAd != null) {
            this.feedAd = null;
        }
    }

    @Override
    public void render() {
        if (this.feedAd != null) {
            // The interaction listener is attached before render, so show and click events from
            // the rendered view are relayed.
            this.feedAd.setAdInteractionListener(new KsFeedAd.AdInteractionListener() {
                @Override
                public void onAdClicked() {
                    AdLog.log("ks nativeexpress wf:onAdClicked");
                    if (listener != null) {
                        listener.onAdClicked(KsFeedAdapter.this);
                    }
                    if (config != null) {
                        String sessionIdStr = config.getSessionId();
                        String planId = config.getPlanId();
                        String adsId = config.getAds_id();
                        String scene = param != null ? param.getScene() : "default";
                        // The click is reported with this adapter's fixed type codes and the
                        // config's session, plan and ad ids; the scene defaults to "default" when
                        // param is null.
                        AdSdkUtils.reportClick(sessionIdStr, "5", "4", null, planId, adsId, "", "", scene);
                    }
                }

                @Override
                public void onAdShow() {
                    AdLog.log("ks nativeexpress wf:onAdShow");
                    if (listener != null) {
                        listener.onAdShow(KsFeedAdapter.this);
                    }
                    // The native express show count is incremented before the view report, even
                    // when config is null.
                    AdSdkUtils.incrementNativeExpressShowCount(context, config);
                    if (config != null) {
                        String sessionIdStr = config.getSessionId();
                        String planId = config.getPlanId();
                        String adsId = config.getAds_id();
                        String scene = param != null ? param.getScene() : "default";
                        AdSdkUtils.reportView(sessionIdStr, "", "", null, planId, adsId, "", "", scene);
                    }
                }

                @Override
                public void onDislikeClicked() {

                }

                @Override
                public void onDownloadTipsDialogShow() {

                }

                @Override
                public void onDownloadTipsDialogDismiss() {

                }
            });
            // Render outcomes are relayed to the listener with this adapter as the argument; the
            // SDK's error code and message are not forwarded.
            this.feedAd.render(new KsFeedAd.AdRenderListener() {
                @Override
                public void onAdRenderSuccess(View view) {
                    AdLog.log("ks nativeexpress wf:onRenderSuccess");
                    if (listener != null) {
                        listener.onRenderSuccess(KsFeedAdapter.this);
                    }
                }

                @Override
                public void onAdRenderFailed(int errCode, String errMsg) {
                    AdLog.log("ks nativeexpress wf:onRenderFail");
                    if (listener != null) {
                        listener.onRenderFail(KsFeedAdapter.this);
                    }
                }
            });
        } else {
            // Without a feed ad, for example after destroy, render fails immediately through the
            // same listener callback.
            AdLog.log("ks nativeexpress wf:onRenderFail");
            if (listener != null) {
                listener.onRenderFail(this);
            }
        }
    }
}
