/*
 * Adapts one TTFeedAd from the ByteDance ad SDK to the LorveviaNativeUnifiedAd interface. bindView
 * registers the caller's container and clickable views with the SDK and, for video materials,
 * places the SDK's ad view inside the media view. Click and show events go to adListener and are
 * reported through AdSdkUtils with the slot id and ecpm the mediation manager exposes. SDK video
 * events pass through this object's own NativeUnifiedVideoListener methods to whatever listener
 * setVideoListener stored. After destroy clears feedAd, every getter returns null, 0 or UNKNOWN.
 */
package com.lorvevia.union.ad;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationViewBinder;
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

/**
 * Each instance wraps one feed ad together with the primary and fallback configs used for
 * reporting.
 */
public class CsjNativeUnifiedAd implements LorveviaNativeUnifiedAd, NativeUnifiedVideoListener {
    public AdSdkConfigModel primaryConfig;
    public AdSdkConfigModel fallbackConfig;
    public LorveviaAdParam adParam;
    public TTFeedAd feedAd;
    /**
     * When this is null, every forwarded video event is dropped.
     */
    public NativeUnifiedVideoListener videoListener;
    /**
     * Built lazily by getImageList on its first call and then returned unchanged on later calls.
     */
    public List<LorveviaNativeImage> imageList = null;
    public NativeUnifiedAdListener adListener;

    public CsjNativeUnifiedAd(AdSdkConfigModel primaryConfig,
                              AdSdkConfigModel fallbackConfig,
                              LorveviaAdParam adParam, TTFeedAd ad, NativeUnifiedAdListener adListener) {
        this.primaryConfig = primaryConfig;
        this.fallbackConfig = fallbackConfig;
        this.adParam = adParam;
        this.feedAd = ad;
        this.adListener = adListener;
    }

    @Override
    public void bindView(Activity activity, @NonNull ViewGroup container, @NonNull MgCustomerViewBinder binder, @NonNull List<View> clickableViews) {
        // A destroyed or missing feed ad cannot be rendered, so the listener gets onRenderFail and
        // nothing is registered.
        if(feedAd == null) {
            AdLog.log("mg nativeUnified wf:onRenderFail");
            if(adListener != null) {
                adListener.onRenderFail(this);
            }

            return;
        }

        View videoView = null;
        if(binder != null) {
            videoView = container.findViewById(binder.getMediaViewId());
            // The SDK ad view is added as a child of the media view, so a media view that is not a
            // ViewGroup is reported as a render failure.
            if(videoView != null && videoView instanceof ViewGroup == false) {
                AdLog.log("mg nativeUnified wf:onRenderFail(video view invalid)");
                if(adListener != null) {
                    adListener.onRenderFail(this);
                }

                return;
            }
        }

        // A null list is replaced by a new one. A non-null empty list is the caller's own list,
        // and the container is added to it so that the whole container is clickable.
        List<View> clickViews = clickableViews == null ? new ArrayList<>() : clickableViews;
        if(clickViews.size() == 0) {
            clickViews.add(container);
        }

        // image modes 5 and 15 are video materials
        if(feedAd.getImageMode() == 5 || feedAd.getImageMode() == 15) {
            // Video ads get their player view only when the binder's media view was found in the
            // container.
            if(videoView != null) {
                View adViewNew = feedAd.getAdView();

                // The SDK view is attached only when it has no parent, because Android's addView
                // throws for a child that already has one. A repeat bindView therefore neither
                // re-adds the view nor replaces the video listener.
                if(adViewNew != null && adViewNew.getParent() == null) {
                    ViewGroup adViewGroup = (ViewGroup)videoView;
                    // Clearing the media view first leaves the SDK ad view as its only child.
                    adViewGroup.removeAllViews();
                    adViewGroup.addView(adViewNew);
                    // Each SDK video callback calls this object's matching listener method, which
                    // then forwards to videoListener.
                    feedAd.setVideoAdListener(new TTFeedAd.VideoAdListener() {
                        @Override
                        public void onVideoLoad(TTFeedAd ad) {
                            CsjNativeUnifiedAd.this.onVideoReady(CsjNativeUnifiedAd.this);
                        }

                        @Override
                        public void onVideoError(int errorCode, int extraCode) {
                            AdLog.log("csj nativeUnified wf:onVideoError-code:" + AdSdkUtils.concatToInt("10", errorCode) + "-message:" + extraCode);
                            CsjNativeUnifiedAd.this.onVideoError(CsjNativeUnifiedAd.this);
                        }

                        @Override
                        public void onVideoAdStartPlay(TTFeedAd ad) {
                            CsjNativeUnifiedAd.this.onVideoStart(CsjNativeUnifiedAd.this);
                        }

                        @Override
                        public void onVideoAdPaused(TTFeedAd ad) {
                            CsjNativeUnifiedAd.this.onVideoPause(CsjNativeUnifiedAd.this);
                        }

                        @Override
                        public void onVideoAdContinuePlay(TTFeedAd ad) {
                            CsjNativeUnifiedAd.this.onVideoResume(CsjNativeUnifiedAd.this);
                        }

                        @Override
                        public void onProgressUpdate(long current, long duration) {}

                        @Override
                        public void onVideoAdComplete(TTFeedAd ad) {
                            CsjNativeUnifiedAd.this.onVideoComplete(CsjNativeUnifiedAd.this);
                        }
                    });
                }
            }
        }

        // The mediation binder is built from the caller's layout id and media view id.
        MediationViewBinder.Builder builder = new MediationViewBinder.Builder(binder.getLayoutId());
        builder.mediaViewIdId(binder.getMediaViewId());
        MediationViewBinder mediationViewBinder = builder.build();
        // clickViews is passed as both the clickable list and the creative list, so a tap may
        // arrive as either onAdClicked or onAdCreativeClick; both are handled the same way.
        feedAd.registerViewForInteraction(activity, container, clickViews, clickViews, null, new TTNativeAd.AdInteractionListener() {
            @Override
            public void onAdClicked(View view, TTNativeAd ad) {
                AdLog.log("mg nativeUnified:onAdClick");
                if (adListener != null) {
                    adListener.onAdClicked(CsjNativeUnifiedAd.this);
                }

                // slotId and ecpm stay null unless the mediation manager and its show-ecpm record
                // both exist.
                String slotId = null;
                String ecpm = null;
                if (feedAd != null
                        && feedAd.getMediationManager() != null
                        && feedAd.getMediationManager().getShowEcpm() != null) {

                    slotId = feedAd.getMediationManager().getShowEcpm().getSlotId();
                    ecpm = feedAd.getMediationManager().getShowEcpm().getEcpm();
                }

                // Reporting needs the primary config's session, plan and ads ids, so nothing is
                // reported without it. The scene falls back to "default" when adParam is null.
                if(primaryConfig != null) {
                    AdSdkUtils.reportQuery(
                            primaryConfig.getSessionId(),
                            "4",
                            "1",
                            "2",
                            primaryConfig.getPlanId(),
                            slotId,
                            primaryConfig.getAds_id(),
                            ecpm,
                            adParam != null ? adParam.getScene() : "default"
                    );
                }
            }

            @Override
            public void onAdCreativeClick(View view, TTNativeAd ad) {
                AdLog.log("mg nativeUnified:onAdCreativeClick");
                if (adListener != null) {
                    adListener.onAdClicked(CsjNativeUnifiedAd.this);
                }

                String slotId = null;
                String ecpm = null;
                if (feedAd != null
                        && feedAd.getMediationManager() != null
                        && feedAd.getMediationManager().getShowEcpm() != null) {

                    slotId = feedAd.getMediationManager().getShowEcpm().getSlotId();
                    ecpm = feedAd.getMediationManager().getShowEcpm().getEcpm();
                }

                if(primaryConfig != null) {
                    AdSdkUtils.reportQuery(
                            primaryConfig.getSessionId(),
                            "4",
                            "1",
                            "2",
                            primaryConfig.getPlanId(),
                            slotId,
                            primaryConfig.getAds_id(),
                            ecpm,
                            adParam != null ? adParam.getScene() : "default"
                    );
                }
            }

            @Override
            public void onAdShow(TTNativeAd ad) {
                // Notifies the listener first, then sends both view reports with the same slot id
                // and ecpm.
                AdLog.log("mg nativeUnified:onAdShow");
                if (adListener != null) {
                    adListener.onAdShow(CsjNativeUnifiedAd.this);
                }

                String slotId = null;
                String ecpm = null;
                if (feedAd != null
                        && feedAd.getMediationManager() != null
                        && feedAd.getMediationManager().getShowEcpm() != null) {

                    slotId = feedAd.getMediationManager().getShowEcpm().getSlotId();
                    ecpm = feedAd.getMediationManager().getShowEcpm().getEcpm();
                }

                AdLog.log("mg nativeUnified bidding ecpm:" + ecpm);

                if(primaryConfig != null) {
                    //基础数据上报
                    AdSdkUtils.reportView(
                            primaryConfig.getSessionId(),
                            "",
                            "",
                            "",
                            primaryConfig.getPlanId(),
                            slotId,
                            primaryConfig.getAds_id(),
                            ecpm,
                            adParam != null ? adParam.getScene() : "default"
                    );

                    //展示对比数据上报
                    String compareAdsId = fallbackConfig != null ? fallbackConfig.getAds_id() : "mock1";
                    // The group report pairs the primary ads id with the fallback's ads id, or
                    // with "mock1" when there is no fallback config.
                    AdSdkUtils.reportGroupView(
                            primaryConfig.getSessionId(),
                            "",
                            "",
                            "",
                            primaryConfig.getPlanId(),
                            slotId,
                            primaryConfig.getAds_id(),
                            compareAdsId,
                            ecpm,
                            adParam != null ? adParam.getScene() : "default"

                    );
                }
            }
        }, mediationViewBinder);
    }

    @Override
    public void destroy() {
        // Nulling feedAd makes a second destroy do nothing. Any exception the SDK throws while
        // destroying is swallowed.
        try {
            if (feedAd != null) {
                feedAd.destroy();
                feedAd = null;
            }
        } catch (Exception e) {
        }
    }

    @Nullable
    @Override
    public String getAppName() {
        if (feedAd == null) {
            return null;
        }

        // Each compliance getter returns null when the SDK supplies no compliance info.
        if(feedAd.getComplianceInfo() != null) {
            return feedAd.getComplianceInfo().getAppName();
        }

        return null;
    }

    @Nullable
    @Override
    public String getAppPrivacyLink() {
        if (feedAd == null) {
            return null;
        }

        if(feedAd.getComplianceInfo() != null) {
            return feedAd.getComplianceInfo().getPrivacyUrl();
        }

        return null;
    }

    @Nullable
    @Override
    public String getAppVersion() {
        if (feedAd == null) {
            return null;
        }

        if(feedAd.getComplianceInfo() != null) {
            return feedAd.getComplianceInfo().getAppVersion();
        }

        return null;
    }

    @Override
    public String getDescription() {
        return feedAd == null ? null : feedAd.getDescription();
    }

    @Nullable
    @Override
    public String getDevelopName() {
        if (feedAd == null) {
            return null;
        }

        if(feedAd.getComplianceInfo() != null) {
            return feedAd.getComplianceInfo().getDeveloperName();
        }

        return null;
    }

    @Nullable
    @Override
    public Bitmap getIcon() {
        if (feedAd == null) {
            return null;
        }

        // Returns the SDK's ad logo bitmap, whereas getIconUrl reads the URL of the SDK icon
        // image.
        return feedAd.getAdLogo();
    }

    @Nullable
    @Override
    public String getIconUrl() {
        if (feedAd == null) {
            return null;
        }

        TTImage image = feedAd.getIcon();
        if(image != null) {
            return image.getImageUrl();
        }

        return null;
    }

    @Nullable
    @Override
    public List<LorveviaNativeImage> getImageList() {
        if (feedAd == null) {
            return null;
        }

        // The cached list is returned even when it is empty, so the SDK is queried only once per
        // instance.
        if(imageList != null) {
            return imageList;
        }

        imageList = new ArrayList<>();
        // video materials use their cover image
        if (feedAd.getImageMode() == 5
                || feedAd.getImageMode() == 15) {

            // For modes 5 and 15, the video cover is the single image when its URL is non-empty.
            TTImage image = feedAd.getVideoCoverImage();
            if(image != null && !TextUtils.isEmpty(image.getImageUrl())) {
                LorveviaNativeImage item = new LorveviaNativeImage(image.getImageUrl(), image.getWidth(), image.getHeight());
                imageList.add(item);
            }
        }

        // The SDK image list is used only when no cover was added. For example, three images, one
        // of them with an empty URL, give two items.
        if(imageList.size() == 0 && feedAd.getImageList() != null && feedAd.getImageList().size() > 0) {
            List<TTImage> images = feedAd.getImageList();
            for(TTImage image : images) {
                if(image != null && !TextUtils.isEmpty(image.getImageUrl())) {
                    LorveviaNativeImage item = new LorveviaNativeImage(image.getImageUrl(), image.getWidth(), image.getHeight());
                    imageList.add(item);
                }
            }
        }

        return imageList;
    }

    @Override
    public int getInteractionType() {
        if (feedAd == null) {
            return Type.Interaction.UNKNOWN;
        }

        // SDK type 4 maps to DOWNLOAD and 3 maps to H5. Any other value gives UNKNOWN.
        int csjType = feedAd.getInteractionType();
        if (csjType == 4) {
            return Type.Interaction.DOWNLOAD;
        }

        if (csjType == 3) {
            return Type.Interaction.H5;
        }

        return Type.Interaction.UNKNOWN;
    }

    @Nullable
    @Override
    public String getIntroductionInfoLink() {
        if (feedAd == null) {
            return null;
        }

        // The description URL in the media extras wins. A missing or empty value, or a value that
        // is not a String (its failed cast is swallowed), falls through to the compliance
        // function-description URL.
        if(feedAd.getMediaExtraInfo() != null) {
            try {
                String url = (String) feedAd.getMediaExtraInfo().get("extra_key_adn_description_url");
                if(!TextUtils.isEmpty(url)) {
                    return url;
                }
            } catch (Exception e) {
            }
        }

        if(feedAd.getComplianceInfo() != null) {
            return feedAd.getComplianceInfo().getFunctionDescUrl();
        }

        return null;
    }

    @Override
    public int getMaterialType() {
        if (feedAd == null) {
            return Type.Material.UNKNOWN;
        }

        // Modes 5 and 15 are video, 4 is a group of images, and 2, 3 and 16 are single images. Any
        // other mode is UNKNOWN.
        if (feedAd.getImageMode() == 5
                || feedAd.getImageMode() == 15) {
            return Type.Material.VIDEO;
        }

        if (feedAd.getImageMode() == 4) {
            return Type.Material.GROUP_IMG;
        }

        if (feedAd.getImageMode() == 2
                || feedAd.getImageMode() == 3
                || feedAd.getImageMode() == 16) {
            return Type.Material.SINGLE_IMG;
        }

        return Type.Material.UNKNOWN;
    }

    @Nullable
    @Override
    public String getPermissionInfoLink() {
        if (feedAd == null) {
            return null;
        }

        if(feedAd.getComplianceInfo() != null) {
            return feedAd.getComplianceInfo().getPermissionUrl();
        }

        return null;
    }

    @Nullable
    @Override
    public String getPermissionJsonInfoLink() {
        if (feedAd == null) {
            return null;
        }

        // Unlike getIntroductionInfoLink, this getter has no compliance-info fallback, so a
        // missing extra gives null.
        if(feedAd.getMediaExtraInfo() != null) {
            try {
                String url = (String) feedAd.getMediaExtraInfo().get("extra_key_adn_permission_json_url");
                if(!TextUtils.isEmpty(url)) {
                    return url;
                }
            } catch (Exception e) {
            }
        }

        return null;
    }

    @Nullable
    @Override
    public String getTitle() {
        if (feedAd == null) {
            return null;
        }

        return feedAd.getTitle();
    }

    @Override
    public int getVideoDuration() {
        try {
            if (feedAd == null) {
                return 0;
            }

            if(feedAd.getMediaExtraInfo() != null) {
                // An Integer stored under the duration key wins. A value of any other type fails
                // the cast, is caught, and falls through to the SDK duration.
                if(feedAd.getMediaExtraInfo().containsKey("extra_key_adn_video_duration")) {
                    try {
                        return (Integer) feedAd.getMediaExtraInfo().get("extra_key_adn_video_duration");
                    } catch (Exception e) {
                    }
                }
            }

            // The SDK's double duration is truncated toward zero, so 15.9 becomes 15. Any other
            // failure returns 0.
            return Double.valueOf(feedAd.getVideoDuration()).intValue();
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Pause and resume need no work for this SDK ad, so both methods are empty.
     */
    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    /**
     * Each video callback below forwards the ad to videoListener when one has been set.
     */
    @Override
    public void onVideoComplete(LorveviaNativeUnifiedAd ad) {
        if(videoListener != null) {
            videoListener.onVideoComplete(ad);
        }
    }

    @Override
    public void onVideoError(LorveviaNativeUnifiedAd ad) {
        if(videoListener != null) {
            videoListener.onVideoError(ad);
        }
    }

    @Override
    public void onVideoPause(LorveviaNativeUnifiedAd ad) {
        if(videoListener != null) {
            videoListener.onVideoPause(ad);
        }
    }

    @Override
    public void onVideoReady(LorveviaNativeUnifiedAd ad) {
        if(videoListener != null) {
            videoListener.onVideoReady(ad);
        }
    }

    @Override
    public void onVideoResume(LorveviaNativeUnifiedAd ad) {
        if(videoListener != null) {
            videoListener.onVideoResume(ad);
        }
    }

    @Override
    public void onVideoStart(LorveviaNativeUnifiedAd ad) {
        if(videoListener != null) {
            videoListener.onVideoStart(ad);
        }
    }

    @Override
    public void onVideoStop(LorveviaNativeUnifiedAd ad) {
        if(videoListener != null) {
            videoListener.onVideoStop(ad);
        }
    }

    /**
     * Replaces any earlier listener. Passing null stops forwarding.
     */
    @Override
    public void setVideoListener(NativeUnifiedVideoListener videoListener) {
        this.videoListener = videoListener;
    }
}
