// Stand-in for the Pangle/CSJ ad SDK with its mediation layer (com.bytedance.sdk.openadsdk), served by no registry: only the members the app calls; it answers its listeners on the main thread as the SDK would.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.mediation.ad.MediationExpressRenderListener;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationViewBinder;
import com.bytedance.sdk.openadsdk.mediation.bridge.custom.native_ad.MediationCustomNativeAd;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationBaseManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** A feed ad that a network of the waterfall filled; it reads and drives that network's ad. */
public class TTFeedAd implements TTNativeAd {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final MediationCustomNativeAd ad;
    private final MediationBaseManager manager;
    private MediationExpressRenderListener renderListener;
    private VideoAdListener videoAdListener;

    public TTFeedAd(MediationCustomNativeAd ad, MediationBaseManager manager) {
        this.ad = ad;
        this.manager = manager;
    }

    public MediationBaseManager getMediationManager() { return manager; }
    public String getTitle() { return ad.getTitle(); }
    public String getDescription() { return ad.getDescription(); }
    /**
     * Icons and images are built with a 0 by 0 size, so TTImage.isValid is false for all of them
     * in this stub, whereas the SDK gives the image's own width and height.
     */
    public TTImage getIcon() { return ad.getIconUrl() == null ? null : new TTImage(0, 0, ad.getIconUrl()); }
    public List<TTImage> getImageList() {
        List<TTImage> list = new ArrayList<>();
        if (ad.getImageList() != null) for (String url : ad.getImageList()) list.add(new TTImage(0, 0, url));
        return list;
    }
    public int getImageMode() { return ad.getAdImageMode(); }
    public int getInteractionType() { return ad.getInteractionType(); }
    @Override
    public Map<String, Object> getMediaExtraInfo() { return ad.getMediaExtraInfo(); }
    public ComplianceInfo getComplianceInfo() { return ad.getNativeAdAppInfo() == null ? null : new ComplianceInfo(ad.getNativeAdAppInfo()); }
    /**
     * Cover, duration and ad logo are fixed at null, 0 and null for every ad here, whereas the SDK
     * returns the ad's own cover, duration and logo.
     */
    public TTImage getVideoCoverImage() { return null; }
    public double getVideoDuration() { return 0d; }
    public Bitmap getAdLogo() { return null; }
    public View getAdView() { return ad.getExpressView(); }

    public void setVideoAdListener(VideoAdListener listener) { this.videoAdListener = listener; }

    public void setExpressRenderListener(MediationExpressRenderListener listener) { this.renderListener = listener; }

    /** Lets the network render; its view (for template ads) goes to the render listener. */
    public void render() {
        ad.render();
        handler.post(() -> {
            if (renderListener == null) return;
            View view = ad.getExpressView();
            if (view != null) renderListener.onRenderSuccess(view, -1f, -2f, true);
            else renderListener.onRenderFail(null, "render fail", 106);
        });
    }

    public void registerViewForInteraction(Activity activity, ViewGroup container, List<View> clickViews, List<View> creativeViews,
                                           List<View> directDownloadViews, AdInteractionListener listener, MediationViewBinder viewBinder) {
        ad.registerView(activity, container, clickViews, creativeViews, directDownloadViews, viewBinder);
        if (listener != null) handler.post(() -> listener.onAdShow(this));
    }

    public void registerViewForInteraction(ViewGroup container, List<View> clickViews, List<View> creativeViews, AdInteractionListener listener) {
        Activity activity = container.getContext() instanceof Activity ? (Activity) container.getContext() : null;
        registerViewForInteraction(activity, container, clickViews, creativeViews, null, listener, null);
    }

    @Override
    public void destroy() { ad.onDestroy(); }

    public interface VideoAdListener {
        void onVideoLoad(TTFeedAd ad);
        void onVideoError(int errorCode, int extraCode);
        void onVideoAdStartPlay(TTFeedAd ad);
        void onVideoAdPaused(TTFeedAd ad);
        void onVideoAdContinuePlay(TTFeedAd ad);
        void onProgressUpdate(long current, long duration);
        void onVideoAdComplete(TTFeedAd ad);
    }
}
