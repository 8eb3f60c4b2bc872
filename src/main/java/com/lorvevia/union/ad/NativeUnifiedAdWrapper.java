/*
 * Adapts a feed ad from the ad SDK to the LorveviaNativeUnifiedAd interface for self-rendered
 * native ads. The getters translate the SDK ad's title, text, logo, images, image mode,
 * interaction type and compliance info. bindView registers the caller's container and click views
 * with the SDK and passes clicks and shows on to the ad listener, reporting them through
 * AdSdkUtils and counting shows. For video ads it also places the SDK video view inside the
 * binder's media view and passes playback events on to the video listener.
 */
package com.lorvevia.union.ad;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.lorvevia.union.ad.adn.mg.adapter.MgCustomerViewBinder;
import com.lorvevia.union.ad.model.AdSdkConfigModel;
import com.lorvevia.union.ad.sdk.LorveviaAdParam;
import com.lorvevia.union.ad.sdk.unified.LorveviaNativeImage;
import com.lorvevia.union.ad.sdk.unified.LorveviaNativeUnifiedAd;
import com.lorvevia.union.ad.sdk.unified.NativeUnifiedAdListener;
import com.lorvevia.union.ad.sdk.unified.NativeUnifiedVideoListener;
import com.lorvevia.union.ad.sdk.unified.Type;

import java.util.ArrayList;
import java.util.List;

public class NativeUnifiedAdWrapper implements LorveviaNativeUnifiedAd {

    /**
     * Built on the first getImageList call and reused after that, even when it came out empty.
     */
    public List<LorveviaNativeImage> imageList = null;

    public Context context;
    public AdSdkConfigModel adConfig;
    public LorveviaAdParam adParam;
    /**
     * Null once destroy has run; the getters that read the ad, and bindView, check this field
     * first.
     */
    public TTFeedAd feedAd;
    public NativeUnifiedAdListener adListener;
    /**
     * Set through setVideoListener and read each time a playback callback fires, so it can be set
     * before or after bindView.
     */
    public NativeUnifiedVideoListener videoListener;

    public NativeUnifiedAdWrapper(Context context, AdSdkConfigModel adConfig, LorveviaAdParam adParam, TTFeedAd feedAd, NativeUnifiedAdListener listener) {
        this.context = context;
        this.adConfig = adConfig;
        this.adParam = adParam;
        this.feedAd = feedAd;
        this.adListener = listener;
    }

    @Override
    public String getTitle() {
        if (feedAd == null) {
            return null;
        }
        return feedAd.getTitle();
    }

    @Override
    public String getDescription() {
        if (feedAd == null) {
            return null;
        }
        return feedAd.getDescription();
    }

    @Override
    public String getIconUrl() {
        // Always null; the icon is available only as a bitmap through getIcon.
        return null;
    }

    @Override
    public Bitmap getIcon() {
        if (feedAd == null) {
            return null;
        }
        // The bitmap is the SDK ad's logo.
        return feedAd.getAdLogo();
    }

    @Override
    public List<LorveviaNativeImage> getImageList() {
        if (feedAd == null) {
            return null;
        }

        // A cached list is returned as it is, even if it is empty.
        if (imageList != null) {
            return imageList;
        }

        imageList = new ArrayList<>();

        // image modes 5 and 15 are video ads
        boolean isVideoMode = feedAd.getImageMode() == 5 ||
                feedAd.getImageMode() == 15;

        // For a video ad with a cover URL, the list holds only that cover. For example, mode 5
        // with a 1280x720 cover gives one 1280x720 entry.
        if (isVideoMode) {
            TTImage cover = feedAd.getVideoCoverImage();
            if (cover != null && !TextUtils.isEmpty(cover.getImageUrl())) {
                imageList.add(new LorveviaNativeImage(cover.getImageUrl(), cover.getWidth(), cover.getHeight()));
            }
        }

        // Reached for non-video ads and for video ads without a usable cover. Entries with a null
        // image or an empty URL are skipped, so the result can be empty but is never null while
        // the ad exists.
        if (imageList.size() == 0) {
            if (feedAd.getImageList() != null && feedAd.getImageList().size() > 0) {
                for (TTImage image : feedAd.getImageList()) {
                    if (image != null && !TextUtils.isEmpty(image.getImageUrl())) {
                        imageList.add(new LorveviaNativeImage(image.getImageUrl(), image.getWidth(), image.getHeight()));
                    }
                }
            }
        }
        return imageList;
    }

    @Override
    public int getMaterialType() {
        if (feedAd == null) {
            return Type.Material.UNKNOWN;
        }

        // Any image mode other than 2, 3, 4, 5, 15 and 16, for example 1, falls through to
        // UNKNOWN.
        if (feedAd.getImageMode() == 5
                || feedAd.getImageMode() == 15) {
            return Type.Material.VIDEO;
        } else if (feedAd.getImageMode() == 4) {
            return Type.Material.GROUP_IMG;
        } else if (feedAd.getImageMode() == 2 ||
                feedAd.getImageMode() == 3 ||
                feedAd.getImageMode() == 16) {
            return Type.Material.SINGLE_IMG;
        }

        return Type.Material.UNKNOWN;
    }

    @Override
    public int getInteractionType() {
        if (feedAd == null) {
            return Type.Interaction.UNKNOWN;
        }
        int interactionType = feedAd.getInteractionType();
        // Only SDK interaction types 4 and 3 are mapped; every other value becomes UNKNOWN.
        if (interactionType == 4) {
            return Type.Interaction.DOWNLOAD;
        } else if (interactionType == 3) {
            return Type.Interaction.H5;
        }
        return Type.Interaction.UNKNOWN;
    }

    @Override
    public int getVideoDuration() {
        if (feedAd == null) {
            return 0;
        }
        // The SDK's duration is narrowed to int. Once the ad is destroyed, this method returns 0.
        return (int) feedAd.getVideoDuration();
    }

    @Override
    public void bindView(Activity activity, @NonNull ViewGroup container,
                         @NonNull MgCustomerViewBinder viewBinder,
                         @NonNull List<View> clickViewList) {

        // With no ad, a render failure is reported and nothing is registered.
        if (feedAd == null) {
            AdLog.log("csj nativeUnified wf:onRenderFail");
            if (adListener != null) {
                adListener.onRenderFail(NativeUnifiedAdWrapper.this);
            }
            return;
        }

        View mediaView = null;
        if (viewBinder != null) {
            // The media view is looked up inside the container by the binder's media view ID. If
            // it is missing, the bind still goes ahead, but no video view is attached.
            mediaView = container.findViewById(viewBinder.getMediaViewId());
            // The media view must be a ViewGroup because the SDK video view is later added to it
            // as a child. A plain View fails the bind before anything is registered.
            if (mediaView != null && !(mediaView instanceof ViewGroup)) {
                AdLog.log("csj nativeUnified wf:onRenderFail(video view invalid)");
                if (adListener != null) {
                    adListener.onRenderFail(NativeUnifiedAdWrapper.this);
                }
                return;
            }
        }

        // If the caller gives no click views, the whole container becomes clickable. When the
        // caller's list was empty, the container is added to that same list.
        if (clickViewList == null) {
            clickViewList = new ArrayList<>();
        }
        if (clickViewList.size() == 0) {
            clickViewList.add(container);
        }

        // The same list is passed as both the click views and the creative views, so a tap can
        // arrive through either onAdClicked or onAdCreativeClick. Both handlers pass on and report
        // the click in the same way.
        feedAd.registerViewForInteraction(container, clickViewList, clickViewList, new TTNativeAd.AdInteractionListener() {
            @Override
            public void onAdClicked(View view, TTNativeAd ttNativeAd) {
                AdLog.log("csj nativeUnified wf:onAdClicked");
                if (adListener != null) {
                    adListener.onAdClicked(NativeUnifiedAdWrapper.this);
                }

                if (adConfig != null) {
                    String sessionID = adConfig.getSessionId();
                    String planId = adConfig.getPlanId();
                    String adsId = adConfig.getAds_id();
                    String scene = adParam != null ? adParam.getScene() : "default";
                    AdSdkUtils.reportClick(sessionID, "4", "2", null, planId, adsId, "", "", scene);
                }
            }

            @Override
            public void onAdCreativeClick(View view, TTNativeAd ttNativeAd) {
                AdLog.log("csj nativeUnified wf:onAdCreativeClick");
                if (adListener != null) {
                    adListener.onAdClicked(NativeUnifiedAdWrapper.this);
                }

                if (adConfig != null) {
                    String sessionID = adConfig.getSessionId();
                    String planId = adConfig.getPlanId();
                    String adsId = adConfig.getAds_id();
                    String scene = adParam != null ? adParam.getScene() : "default";
                    AdSdkUtils.reportClick(sessionID, "4", "2", null, planId, adsId, "", "", scene);
                }
            }

            @Override
            public void onAdShow(TTNativeAd ttNativeAd) {
                AdLog.log("csj nativeUnified wf:onAdShow");
                if (adListener != null) {
                    adListener.onAdShow(NativeUnifiedAdWrapper.this);
                }
                // The show is counted every time, even when adConfig is null and no view report is
                // sent.
                AdSdkUtils.incrementNativeUnifiedShowCount(context, adConfig);

                if (adConfig != null) {
                    String sessionID = adConfig.getSessionId();
                    String planId = adConfig.getPlanId();
                    String adsId = adConfig.getAds_id();
                    String scene = adParam != null ? adParam.getScene() : "default";
                    AdSdkUtils.reportView(sessionID, "", "", null, planId, adsId, "", "", scene);
                }
            }
        });
        boolean isVideoMode = feedAd.getImageMode() == 15
                || feedAd.getImageMode() == 5;

        if (isVideoMode) {
            if (mediaView != null) {
                View videoView = feedAd.getAdView();
                // A video view that already has a parent, for example from an earlier bindView, is
                // left where it is, and no video listener is set on that pass.
                if (videoView != null && videoView.getParent() == null) {
                    ViewGroup mediaContainer = (ViewGroup) mediaView;
                    // Clears whatever the media container held before the SDK video view is added.
                    mediaContainer.removeAllViews();
                    mediaContainer.addView(videoView);

                    feedAd.setVideoAdListener(new TTFeedAd.VideoAdListener() {
                        @Override
                        public void onVideoLoad(TTFeedAd ad) {
                            if (videoListener != null) {
                                videoListener.onVideoReady(NativeUnifiedAdWrapper.this);
                            }
                        }

                        @Override
                        public void onVideoError(int errorCode, int extraCode) {
                            // For the log, the error code is combined with "10" through
                            // AdSdkUtils.concatToInt, and the extra code is logged as the message.
                            AdLog.log("csj nativeUnified wf:onVideoError-code:" + AdSdkUtils.concatToInt("10", errorCode) + "-message:" + extraCode);
                            if (videoListener != null) {
                                videoListener.onVideoError(NativeUnifiedAdWrapper.this);
                            }
                        }

                        @Override
                        public void onVideoAdStartPlay(TTFeedAd ad) {
                            if (videoListener != null) {
                                videoListener.onVideoStart(NativeUnifiedAdWrapper.this);
                            }
                        }

                        @Override
                        public void onVideoAdPaused(TTFeedAd ad) {
                            if (videoListener != null) {
                                videoListener.onVideoPause(NativeUnifiedAdWrapper.this);
                            }
                        }

                        @Override
                        public void onVideoAdContinuePlay(TTFeedAd ad) {
                            if (videoListener != null) {
                                videoListener.onVideoResume(NativeUnifiedAdWrapper.this);
                            }
                        }

                        // Progress updates are not passed on.
                        @Override
                        public void onProgressUpdate(long current, long duration) {

                        }

                        @Override
                        public void onVideoAdComplete(TTFeedAd ad) {
                            if (videoListener != null) {
                                videoListener.onVideoComplete(NativeUnifiedAdWrapper.this);
                            }
                        }
                    });
                }
            }
        }
    }

    @Override
    public void setVideoListener(NativeUnifiedVideoListener videoListener) {
        this.videoListener = videoListener;
    }

    /**
     * Lifecycle calls have no effect in this wrapper.
     */
    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void destroy() {
        try {
            if (feedAd != null) {
                feedAd.destroy();
                // Nulling the field makes later destroy calls do nothing and sends the getters and
                // bindView down their null paths. If the SDK's destroy throws, the exception is
                // swallowed and the field stays set.
                feedAd = null;
            }
        } catch (Exception e) {
        }
    }

    @Nullable
    @Override
    public String getPermissionInfoLink() {
        // This getter and the link and app-info getters after it, except
        // getPermissionJsonInfoLink, return null when the ad is gone or has no compliance info.
        if (feedAd == null) {
            return null;
        }

        if (feedAd.getComplianceInfo() != null) {
            return feedAd.getComplianceInfo().getPermissionUrl();
        }

        return null;
    }

    @Nullable
    @Override
    public String getPermissionJsonInfoLink() {
        // Always null.
        return null;
    }

    @Nullable
    @Override
    public String getIntroductionInfoLink() {
        if (feedAd == null) {
            return null;
        }

        if (feedAd.getComplianceInfo() != null) {
            return feedAd.getComplianceInfo().getFunctionDescUrl();
        }

        return null;
    }

    @Nullable
    @Override
    public String getAppPrivacyLink() {
        if (feedAd == null) {
            return null;
        }

        if (feedAd.getComplianceInfo() != null) {
            return feedAd.getComplianceInfo().getPrivacyUrl();
        }

        return null;
    }

    @Nullable
    @Override
    public String getAppName() {
        if (feedAd == null) {
            return null;
        }

        if (feedAd.getComplianceInfo() != null) {
            return feedAd.getComplianceInfo().getAppName();
        }

        return null;
    }

    @Nullable
    @Override
    public String getAppVersion() {
        if (feedAd == null) {
            return null;
        }

        if (feedAd.getComplianceInfo() != null) {
            return feedAd.getComplianceInfo().getAppVersion();
        }

        return null;
    }

    @Nullable
    @Override
    public String getDevelopName() {
        if (feedAd == null) {
            return null;
        }

        if (feedAd.getComplianceInfo() != null) {
            return feedAd.getComplianceInfo().getDeveloperName();
        }

        return null;
    }
}
