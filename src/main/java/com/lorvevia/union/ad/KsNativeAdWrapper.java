/*
 * Adapts a KsNativeAd to the LorveviaNativeUnifiedAd interface for self-rendered native views. The
 * getters translate the SDK's fields and numeric codes into the shared Type constants and a
 * LorveviaNativeImage list. Once destroy clears ksNativeAd they return null, 0 or UNKNOWN.
 * bindView ties the ad to the UI: it registers click views and forwards click and show events to
 * the NativeUnifiedAdListener while reporting them. For video material it also places the SDK's
 * video view in the binder's media container and forwards playback events to the
 * NativeUnifiedVideoListener.
 */
package com.lorvevia.union.ad;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.kwad.sdk.api.KsAdVideoPlayConfig;
import com.kwad.sdk.api.KsImage;
import com.kwad.sdk.api.KsNativeAd;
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
 * Keeps the SDK ad with the config and scene used for reporting; either may be null, and reports
 * are then skipped or fall back to scene "default".
 */
public class KsNativeAdWrapper implements LorveviaNativeUnifiedAd {

    public Context context;
    public AdSdkConfigModel config;
    public LorveviaAdParam adParam;
    public KsNativeAd ksNativeAd;
    public NativeUnifiedAdListener adListener;
    public NativeUnifiedVideoListener videoListener;
    /**
     * Built lazily by getImageList and kept, so later calls return the same list instance, even
     * when it is empty.
     */
    public List<LorveviaNativeImage> imageList = null;

    public KsNativeAdWrapper(Context context, AdSdkConfigModel config, LorveviaAdParam adParam, KsNativeAd ksNativeAd, NativeUnifiedAdListener adListener) {
        this.context = context;
        this.config = config;
        this.adParam = adParam;
        this.ksNativeAd = ksNativeAd;
        this.adListener = adListener;
    }

    @Override
    public void setVideoListener(NativeUnifiedVideoListener listener) {
        videoListener = listener;
    }

    @Override
    public void destroy() {
        // Clearing the reference switches every getter to its empty result and makes bindView
        // report a render failure.
        if (ksNativeAd != null) {
            ksNativeAd = null;
        }
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public @Nullable String getTitle() {
        return ksNativeAd == null ? null : ksNativeAd.getProductName();
    }

    @Override
    public @Nullable String getDescription() {
        return ksNativeAd == null ? null : ksNativeAd.getAdDescription();
    }

    /**
     * Always null; the icon is offered only as a URL through getIconUrl.
     */
    @Override
    public @Nullable Bitmap getIcon() {
        return null;
    }

    @Override
    public @Nullable String getIconUrl() {
        if (ksNativeAd == null) {
            return null;
        }

        // The app icon is used only for interaction type 1, which getInteractionType maps to
        // DOWNLOAD. Otherwise, or when that URL is empty, the source logo URL is returned.
        if (TextUtils.isEmpty(ksNativeAd.getAppIconUrl()) == false && ksNativeAd.getInteractionType() == 1) {
            return ksNativeAd.getAppIconUrl();
        }

        boolean nightMode = false;
        try {
            // Reads the application's current uiMode; any failure, such as AdSdkUtils.application
            // being null, leaves nightMode false.
            nightMode = (AdSdkUtils.application.getResources().getConfiguration().uiMode &
                    Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
        } catch (Exception e) {
        }

        // Source logo in the dark variant while night mode is on
        return ksNativeAd.getAdSourceLogoUrl(nightMode ? 1 : 0);
    }

    @Override
    public @Nullable List<LorveviaNativeImage> getImageList() {
        if (ksNativeAd == null) {
            return null;
        }

        if (this.imageList != null) {
            return this.imageList;
        }

        this.imageList = new ArrayList<>();
        // For video material (type 1) the list gets only the cover image, and only if the cover
        // has a URL.
        if (ksNativeAd.getMaterialType() == 1) {
            KsImage videoCover = ksNativeAd.getVideoCoverImage();
            if (videoCover != null && !TextUtils.isEmpty(videoCover.getImageUrl())) {
                imageList.add(new LorveviaNativeImage(videoCover.getImageUrl(), videoCover.getWidth(), videoCover.getHeight()));
            }
        }

        // The SDK's images are used only when nothing was added, so a video without a usable cover
        // falls back to them. Images with empty URLs are skipped.
        if (imageList.size() == 0 && ksNativeAd.getImageList() != null && ksNativeAd.getImageList().size() > 0) {
            for (KsImage image : ksNativeAd.getImageList()) {
                if (image != null && !TextUtils.isEmpty(image.getImageUrl())) {
                    imageList.add(new LorveviaNativeImage(image.getImageUrl(), image.getWidth(), image.getHeight()));
                }
            }
        }

        return this.imageList;
    }

    @Override
    public int getMaterialType() {
        if (ksNativeAd == null) {
            return Type.Material.UNKNOWN;
        }

        // Codes map as 1 to VIDEO, 2 to SINGLE_IMG, and 3 or 5 to GROUP_IMG; any other code, e.g.
        // 4, gives UNKNOWN.
        if (ksNativeAd.getMaterialType() == 1) {
            return Type.Material.VIDEO;
        } else if (ksNativeAd.getMaterialType() == 2) {
            return Type.Material.SINGLE_IMG;
        } else if (ksNativeAd.getMaterialType() == 3) {
            return Type.Material.GROUP_IMG;
        } else if (ksNativeAd.getMaterialType() == 5) {
            return Type.Material.GROUP_IMG;
        } else {
            return Type.Material.UNKNOWN;
        }
    }

    @Override
    public int getVideoDuration() {
        return ksNativeAd == null ? 0 : ksNativeAd.getVideoDuration();
    }

    @Override
    public int getInteractionType() {
        if (ksNativeAd == null) {
            return Type.Interaction.UNKNOWN;
        }

        // Only codes 1 (DOWNLOAD) and 2 (H5) are mapped; any other code gives UNKNOWN.
        if (ksNativeAd.getInteractionType() == 1) {
            return Type.Interaction.DOWNLOAD;
        } else if (ksNativeAd.getInteractionType() == 2) {
            return Type.Interaction.H5;
        } else {
            return Type.Interaction.UNKNOWN;
        }
    }

    @Override
    public @Nullable String getAppVersion() {
        return ksNativeAd == null ? null : ksNativeAd.getAppVersion();
    }

    @Override
    public @Nullable String getDevelopName() {
        return ksNativeAd == null ? null : ksNativeAd.getCorporationName();
    }

    @Override
    public @Nullable String getAppName() {
        return ksNativeAd == null ? null : ksNativeAd.getAppName();
    }

    @Override
    public @Nullable String getPermissionInfoLink() {
        return ksNativeAd == null ? null : ksNativeAd.getPermissionInfoUrl();
    }

    @Override
    public @Nullable String getPermissionJsonInfoLink() {
        // 快手暂无此类参数
        return null;
    }

    @Override
    public @Nullable String getAppPrivacyLink() {
        return ksNativeAd == null ? null : ksNativeAd.getAppPrivacyUrl();
    }

    @Override
    public @Nullable String getIntroductionInfoLink() {
        return ksNativeAd == null ? null : ksNativeAd.getIntroductionInfoUrl();
    }

    /**
     * Rendering fails through adListener.onRenderFail when the ad was destroyed or when the
     * binder's media id finds a view that is not a ViewGroup. A missing media view is accepted and
     * only skips video.
     */
    @Override
    public void bindView(Activity activity, @NonNull ViewGroup adContainerView, @NonNull MgCustomerViewBinder customerViewBinder, @NonNull List<View> clickViews) {
        if (ksNativeAd == null) {
            AdLog.log("ks nativeUnified wf:onRenderFail");
            if (adListener != null) {
                adListener.onRenderFail(this);
            }

            return;
        }

        View videoView = null;
        // Without a binder, videoView stays null and no video is attached.
        if (customerViewBinder != null) {
            videoView = adContainerView.findViewById(customerViewBinder.getMediaViewId());
            if (videoView != null && videoView instanceof ViewGroup == false) {
                AdLog.log("ks nativeUnified wf:onRenderFail(video view invalid)");
                if (adListener != null) {
                    adListener.onRenderFail(this);
                }

                return;
            }
        }

        // With no click views the whole container becomes clickable; a caller's empty list gets
        // the container added to it in place.
        List<View> finalClickViews = (clickViews == null ? new ArrayList<View>() : clickViews);
        if (finalClickViews.size() == 0) {
            finalClickViews.add(adContainerView);
        }

        // Clicks and shows reach adListener before they are reported. The show count rises even
        // with a null config, while reports need a config and use scene "default" without adParam.
        ksNativeAd.registerViewForInteraction(activity, adContainerView, finalClickViews, new KsNativeAd.AdInteractionListener() {
            @Override
            public void onAdClicked(View view, KsNativeAd ad) {
                AdLog.log("ks nativeUnified wf:onAdClicked");
                if (adListener != null) {
                    adListener.onAdClicked(KsNativeAdWrapper.this);
                }

                if (config != null) {
                    AdSdkUtils.reportClick(config.getSessionId(), "4", "4", null,
                            config.getPlanId(), config.getAds_id(), "", "", adParam != null ? adParam.getScene() : "default");
                }
            }

            @Override
            public void onAdShow(KsNativeAd ad) {
                AdLog.log("ks nativeUnified wf:onAdShow");
                if (adListener != null) {
                    adListener.onAdShow(KsNativeAdWrapper.this);
                }

                AdSdkUtils.incrementNativeUnifiedShowCount(context, config);
                if (config != null) {
                    AdSdkUtils.reportView(config.getSessionId(), "", "", null, config.getPlanId(),
                            config.getAds_id(), "", "", adParam != null ? adParam.getScene() : "default");
                }
            }

            @Override
            public void onDownloadTipsDialogShow() {

            }

            @Override
            public void onDownloadTipsDialogDismiss() {

            }

            @Override
            public boolean handleDownloadDialog(DialogInterface.OnClickListener clickListener) {
                return false;
            }
        });

        if (ksNativeAd.getMaterialType() == 1 && videoView != null) {
            // 渲染视频
            KsAdVideoPlayConfig config = new KsAdVideoPlayConfig.Builder()
                    .videoSoundEnable(false) //设置无声模式
                    .videoAutoPlayType(1)
                    .build();
            // The local play config shadows the config field only from its declaration onward, so
            // the listener above still reports with the AdSdkConfigModel.
            View contentView = ksNativeAd.getVideoView(activity, config);
            // If the returned view already has a parent, it is left in place and no play listener
            // is registered.
            if (contentView != null && contentView.getParent() == null) {
                //满足是自渲染视频，并且容器有效的时候，添加视频view到容器中
                ((ViewGroup) videoView).removeAllViews();
                ((ViewGroup) videoView).addView(contentView);

                // videoListener is read when each event fires, so setVideoListener can be called
                // before or after bindView.
                ksNativeAd.setVideoPlayListener(new KsNativeAd.VideoPlayListener() {
                    @Override
                    public void onVideoPlayStart() {
                        if (videoListener != null) {
                            videoListener.onVideoStart(KsNativeAdWrapper.this);
                        }
                    }

                    @Override
                    public void onVideoPlayPause() {
                        if (videoListener != null) {
                            videoListener.onVideoPause(KsNativeAdWrapper.this);
                        }
                    }

                    @Override
                    public void onVideoPlayResume() {
                        if (videoListener != null) {
                            videoListener.onVideoResume(KsNativeAdWrapper.this);
                        }
                    }

                    @Override
                    public void onVideoPlayComplete() {
                        if (videoListener != null) {
                            videoListener.onVideoComplete(KsNativeAdWrapper.this);
                        }
                    }

                    @Override
                    public void onVideoPlayError(int errorCode, int extra) {
                        // The logged code is joined from "12" and errorCode by
                        // AdSdkUtils.concatToInt; the listener receives only the ad, not the
                        // codes.
                        AdLog.log("gdt nativeUnified wf:onVideoError-code:" + AdSdkUtils.concatToInt("12", errorCode) + "-message:" + extra);
                        if (videoListener != null) {
                            videoListener.onVideoError(KsNativeAdWrapper.this);
                        }
                    }

                    @Override
                    public void onVideoPlayReady() {
                        if (videoListener != null) {
                            videoListener.onVideoReady(KsNativeAdWrapper.this);
                        }
                    }
                });
            }
        }
    }
}
