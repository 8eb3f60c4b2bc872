// Stand-in for the Kuaishou ad SDK (com.kwad.sdk.api), served by no registry: only the members the app calls; it answers its listeners on the main thread as the SDK would.
package com.kwad.sdk.api;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/** A self-rendered ad: an image ad (material type 2) with text, registered views report show. */
public class KsNativeAd extends KsAdBase {
    private VideoPlayListener videoPlayListener;

    KsNativeAd(long posId) { super(posId); }

    /**
     * All material is fixed here: the single image has an empty URL, so its isValid() is false.
     */
    public int getMaterialType() { return 2; }
    public int getInteractionType() { return 2; }
    public List<KsImage> getImageList() {
        List<KsImage> list = new ArrayList<>();
        list.add(new KsImage("", 1280, 720));
        return list;
    }
    public KsImage getVideoCoverImage() { return null; }
    public int getVideoDuration() { return 0; }
    public String getAdDescription() { return "快手广告"; }
    public String getAppName() { return ""; }
    public String getProductName() { return ""; }
    public String getAppIconUrl() { return ""; }
    public String getAdSourceLogoUrl(int type) { return ""; }
    public String getCorporationName() { return ""; }
    public String getAppVersion() { return ""; }
    public String getAppPrivacyUrl() { return ""; }
    public String getPermissionInfoUrl() { return ""; }
    public String getIntroductionInfoUrl() { return ""; }

    public View getVideoView(Context context, KsAdVideoPlayConfig config) { return null; }

    public void setVideoPlayListener(VideoPlayListener listener) { this.videoPlayListener = listener; }

    /**
     * Show is reported once, on the next main-loop turn, without waiting for the container to
     * appear on screen as the real SDK does, and clicks are never reported.
     */
    public void registerViewForInteraction(Activity activity, ViewGroup container, List<View> clickViews, AdInteractionListener listener) {
        handler.post(() -> {
            if (shown || listener == null) return;
            shown = true;
            listener.onAdShow(this);
        });
    }

    public interface AdInteractionListener {
        void onAdClicked(View view, KsNativeAd ad);
        void onAdShow(KsNativeAd ad);
        boolean handleDownloadDialog(DialogInterface.OnClickListener listener);
        void onDownloadTipsDialogShow();
        void onDownloadTipsDialogDismiss();
    }

    public interface VideoPlayListener {
        void onVideoPlayReady();
        void onVideoPlayStart();
        void onVideoPlayPause();
        void onVideoPlayResume();
        void onVideoPlayComplete();
        void onVideoPlayError(int what, int extra);
    }
}
