/*
 * Adapts one GDT NativeUnifiedADData to the SDK's LorveviaNativeUnifiedAd interface. The getters
 * read straight from the wrapped ad and return null, 0 or UNKNOWN once it is absent, which is also
 * the state after destroy. bindView wraps the caller's layout in a NativeAdContainer and binds
 * clicks and exposure. For video ads it also puts a MediaView into the binder's media slot.
 * Exposure, click and render errors go to the NativeUnifiedAdListener. Video events go to
 * whichever video listener is set at the moment each event fires.
 */
package com.lorvevia.union.ad;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lorvevia.union.ad.adn.mg.adapter.MgCustomerViewBinder;
import com.lorvevia.union.ad.model.AdSdkConfigModel;
import com.lorvevia.union.ad.sdk.LorveviaAdParam;
import com.lorvevia.union.ad.sdk.unified.LorveviaNativeImage;
import com.lorvevia.union.ad.sdk.unified.LorveviaNativeUnifiedAd;
import com.lorvevia.union.ad.sdk.unified.NativeUnifiedAdListener;
import com.lorvevia.union.ad.sdk.unified.NativeUnifiedVideoListener;
import com.lorvevia.union.ad.sdk.unified.Type;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.MediaView;
import com.qq.e.ads.nativ.NativeADEventListener;
import com.qq.e.ads.nativ.NativeADMediaListener;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

public class GdtNativeUnifiedAdWrapper implements LorveviaNativeUnifiedAd {
    /**
     * Set to null by destroy; most methods check it before touching the SDK.
     */
    public NativeUnifiedADData nativeAd;
    public NativeUnifiedAdListener listener;
    public NativeUnifiedVideoListener videoListener;
    /**
     * Built lazily by getImageList and then reused; null means it has not been built yet.
     */
    public List<LorveviaNativeImage> imageList = null;
    public LorveviaAdParam adParam;
    public AdSdkConfigModel config;

    public GdtNativeUnifiedAdWrapper(AdSdkConfigModel config, LorveviaAdParam adParam, NativeUnifiedADData nativeAd
            , NativeUnifiedAdListener listener) {
        this.config = config;
        this.adParam = adParam;
        this.nativeAd = nativeAd;
        this.listener = listener;
    }



    @Override
    public String getTitle() {
        return nativeAd == null ? null : nativeAd.getTitle();
    }

    @Override
    public String getDescription() {
        return nativeAd == null ? null : nativeAd.getDesc();
    }

    @Nullable
    @Override
    public Bitmap getIcon() {
        // Always null; the icon is exposed only as a URL, through getIconUrl.
        return null;
    }

    @Nullable
    @Override
    public String getIconUrl() {
        return nativeAd == null ? null : nativeAd.getIconUrl();
    }

    @Nullable
    @Override
    public List<LorveviaNativeImage> getImageList() {
        if (this.nativeAd == null) {
            return null;
        }
        // The list is built once, and later calls return the same instance even when it came out
        // empty.
        if (this.imageList != null) {
            return this.imageList;
        }
        this.imageList = new ArrayList<>();
        // Pattern 3, the GROUP_IMG case in getMaterialType, takes every URL from getImgList and
        // passes 0 for width and height.
        if (nativeAd.getAdPatternType() == 3) {
            List<String> images = nativeAd.getImgList();
            for (String image : images) {
                this.imageList.add(new LorveviaNativeImage(image, 0, 0));
            }
        } else if (!TextUtils.isEmpty(nativeAd.getImgUrl())) {
            this.imageList.add(new LorveviaNativeImage(nativeAd.getImgUrl(), nativeAd.getPictureWidth(), nativeAd.getPictureHeight()));
        }
        return this.imageList;
    }

    @Override
    public int getInteractionType() {
        if (nativeAd == null) {
            return Type.Interaction.UNKNOWN;
        }
        // Only app ads are marked DOWNLOAD; every other ad is UNKNOWN.
        return nativeAd.isAppAd() ? Type.Interaction.DOWNLOAD : Type.Interaction.UNKNOWN;
    }

    @Override
    public int getMaterialType() {
        if (nativeAd == null) {
            return Type.Material.UNKNOWN;
        }
        // Pattern 2 maps to VIDEO, 3 to GROUP_IMG, and 1 and 4 to SINGLE_IMG; any other value is
        // UNKNOWN.
        if(nativeAd.getAdPatternType() == 2) {
            return Type.Material.VIDEO;
        } else if (nativeAd.getAdPatternType() == 3) {
            return Type.Material.GROUP_IMG;
        } else if(nativeAd.getAdPatternType() == 4 || nativeAd.getAdPatternType() == 1) {
            return Type.Material.SINGLE_IMG;
        }
        return Type.Material.UNKNOWN;
    }

    @Override
    public int getVideoDuration() {
        if (nativeAd == null) {
            return 0;
        }
        // Integer division by 1000 truncates, so 15500 becomes 15 and anything under 1000 becomes
        // 0.
        return nativeAd.getVideoDuration() / 1000;
    }

    @Override
    public void onResume() {
        // Exceptions from the SDK are swallowed, so this lifecycle call cannot throw.
        try {
            if (nativeAd != null) {
                nativeAd.resume();
            }
        } catch (Exception ignore) {
            // ignore
        }
    }

    @Override
    public void onPause() {
        try {
            if (nativeAd != null) {
                // Pausing only pauses the wrapped ad's video; other exceptions are swallowed as in
                // onResume.
                nativeAd.pauseVideo();
            }
        } catch (Exception ignore) {
            // ignore
        }
    }

    @Nullable
    @Override
    public String getDevelopName() {
        if (nativeAd == null) {
            return null;
        }
        // This getter and the app getters below all read getAppMiitInfo() and return null when
        // that object is absent.
        return nativeAd.getAppMiitInfo() == null ? null : nativeAd.getAppMiitInfo().getAuthorName();
    }

    @Nullable
    @Override
    public String getAppVersion() {
        if (nativeAd == null) {
            return null;
        }
        return nativeAd.getAppMiitInfo() == null ? null : nativeAd.getAppMiitInfo().getVersionName();
    }

    @Nullable
    @Override
    public String getAppName() {
        if (nativeAd == null) {
            return null;
        }
        return nativeAd.getAppMiitInfo() == null ? null : nativeAd.getAppMiitInfo().getAppName();
    }

    @Nullable
    @Override
    public String getIntroductionInfoLink() {
        if (nativeAd == null) {
            return null;
        }
        return nativeAd.getAppMiitInfo() ==null?null:nativeAd.getAppMiitInfo().getDescriptionUrl();
    }

    @Nullable
    @Override
    public String getPermissionInfoLink() {
        // Always null; the permission details are offered only through the link from
        // getPermissionJsonInfoLink.
        return null;
    }

    @Nullable
    @Override
    public String getPermissionJsonInfoLink() {
        if (nativeAd == null) {
            return null;
        }
        return nativeAd.getAppMiitInfo() ==null?null:nativeAd.getAppMiitInfo().getPermissionsUrl();
    }

    @Nullable
    @Override
    public String getAppPrivacyLink() {
        if (nativeAd == null) {
            return null;
        }
        return nativeAd.getAppMiitInfo() ==null?null:nativeAd.getAppMiitInfo().getPrivacyAgreement();
    }

    @Override
    public void setVideoListener(NativeUnifiedVideoListener videoListener) {
        this.videoListener = videoListener;
    }

    @Override
    public void destroy() {
        try {
            if (nativeAd != null) {
                // Clearing the reference makes later calls act as if no ad were loaded, and
                // bindView then reports a render failure.
                nativeAd.destroy();
                nativeAd = null;
            }
        } catch (Exception e) {
            // ignore
        }
    }

    @Override
    public void bindView(Activity activity, @NonNull ViewGroup group, @NonNull MgCustomerViewBinder binder, @NonNull List<View> list) {
        // A destroyed or missing ad fails rendering at once instead of binding.
        if (nativeAd == null) {
            AdLog.log("gdt nativeUnified wf:onRenderFail");
            if (listener != null) {
                listener.onRenderFail(this);
            }
            return;
        }

        View view = null;
        // The media slot is optional. When no view with the binder's id exists, view stays null
        // and no video is bound later.
        if (binder != null) {
            view = group.findViewById(binder.getMediaViewId()); // 是否存在视频View
            // A found media view must be a ViewGroup, because the MediaView is added into it.
            // Anything else fails rendering before the layout is touched.
            if (view != null && !(view instanceof ViewGroup)) {
                AdLog.log("gdt nativeUnified wf:onRenderFail(" + "video view invalid" + ")");
                if (listener != null) {
                    listener.onRenderFail(this);
                }
                return;
            }
        }

        // The ad is bound to a NativeAdContainer, so the container is swapped into the group's
        // place in its parent.
        NativeAdContainer nextView = new NativeAdContainer(activity);
        try {
            ViewGroup parent = (ViewGroup) group.getParent();
            if (parent != null) {
                // The group's index is looked up so the container takes the same position with the
                // same layout params, which keeps the sibling order unchanged.
                int index = 0;
                for (int i = 0; i < parent.getChildCount(); i++) {
                    if (group == parent.getChildAt(i)) {
                        index = i;
                        break;
                    }
                }
                // The group has to leave its parent before it can be added to the container,
                // because a view can have only one parent.
                parent.removeView(group);
                parent.addView(nextView, index, group.getLayoutParams());
            }
            // Without a parent the group is still wrapped, but this code does not attach the
            // container anywhere.
            nextView.addView(group, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } catch (Exception e) {
            AdLog.log("gdt nativeUnified wf:onRenderFail(" + "Exception" + ")");
            if (listener != null) {
                listener.onRenderFail(this);
            }
            return;
        }
        // With no click views supplied, the whole group becomes clickable. An empty list passed in
        // by the caller is itself modified.
        if (list == null) {
            list = new ArrayList<>();
        }
        if (list.size() == 0) {
            list.add(group);
        }
        // The custom view argument is passed as null, so clicks are bound only to the views in the
        // list.
        nativeAd.bindAdToView(activity, nextView, null, list);
        nativeAd.setNativeAdEventListener(new NativeADEventListener() {
            @Override
            public void onADExposed() {
                AdLog.log("gdt nativeUnified wf:onADExposure");
                if (listener != null) {
                    listener.onAdShow(GdtNativeUnifiedAdWrapper.this);
                }

                // The show count is raised before the config null check, so it runs even when
                // there is no config.
                AdSdkUtils.incrementNativeUnifiedShowCount(activity, config);
                if (config != null) {
                    String adRequestId = config.getSessionId();
                    String planId = config.getPlanId();
                    String adsId = config.getAds_id();
                    // Unlike the click report, the view report passes empty strings for the two
                    // code arguments.
                    AdSdkUtils.reportView(adRequestId, "", "", null, planId, adsId, "", "", new String[]{adParam != null ? adParam.getScene() : "default"});
                }
            }

            @Override
            public void onADClicked() {
                AdLog.log("gdt nativeUnified wf:onAdClicked");
                if (listener != null) {
                    listener.onAdClicked(GdtNativeUnifiedAdWrapper.this);
                }
                if (config != null) {
                    String adRequestId = config.getSessionId();
                    String planId = config.getPlanId();
                    String adsId = config.getAds_id();
                    AdSdkUtils.reportClick(adRequestId, "4", "3", null, planId, adsId, "", "", new String[]{adParam != null ? adParam.getScene() : "default"});
                }
            }

            @Override
            public void onADError(AdError error) {
                // These defaults, -1 and an empty message, cover a null error.
                String errorMsg = "";
                int errorCode = -1;
                if (error != null) {
                    errorCode = error.getErrorCode();
                    errorMsg = error.getErrorMsg();
                }
                int errCode = AdSdkUtils.concatToInt("11", errorCode);
                AdLog.log("gdt nativeUnified wf:onError-code:" + errCode + "-message:" + errorMsg);

                // An error after binding reaches the listener as a render failure and is only
                // logged, not reported to the server.
                if (listener != null) {
                    listener.onRenderFail(GdtNativeUnifiedAdWrapper.this);
                }
            }

            @Override
            public void onADStatusChanged() {
            }
        });

        // Video is bound only for pattern 2 ads that have a media slot found above. Other ads are
        // finished once their events are bound.
        if (nativeAd.getAdPatternType() != 2 || view == null) {
            return;
        }
        ViewGroup videoFlyt = (ViewGroup) view;
        MediaView mediaView;
        mediaView = new MediaView(activity);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The slot is cleared so that the MediaView is its only child and fills it.
        videoFlyt.removeAllViews();
        videoFlyt.addView(mediaView, layoutParams);

        // Uses autoplay policy 1 and starts muted, with a cover image and a progress bar. The
        // detail page plays with sound, and user control of the inline player is off.
        final VideoOption finalVideoOption = new VideoOption.Builder()
                .setAutoPlayPolicy(1)
                .setAutoPlayMuted(true)
                .setNeedCoverImage(true)
                .setNeedProgressBar(true)
                .setDetailPageMuted(false)
                .setEnableDetailPage(true)
                .setEnableUserControl(false)
                .build();

        // Only error, ready, start, pause, resume, complete and stop are forwarded to the video
        // listener; init, loading, loaded and video clicks are ignored.
        nativeAd.bindMediaView(mediaView, finalVideoOption, new NativeADMediaListener() {
            @Override
            public void onVideoInit() {
            }

            @Override
            public void onVideoLoading() {
            }

            @Override
            public void onVideoError(AdError error) {
                String errorMsg = "";
                int errorCode = -1;
                if (error != null) {
                    errorCode = error.getErrorCode();
                    errorMsg = error.getErrorMsg();
                }
                // The combined code is only logged; the video listener is told of the error
                // without any code.
                int errCode = AdSdkUtils.concatToInt("11", errorCode);
                AdLog.log("gdt nativeUnified wf:onVideoError-code:" + errCode + "-message:" + errorMsg);
                if (videoListener != null) {
                    videoListener.onVideoError(GdtNativeUnifiedAdWrapper.this);
                }
            }

            @Override
            public void onVideoReady() {
                if (videoListener != null) {
                    videoListener.onVideoReady(GdtNativeUnifiedAdWrapper.this);
                }
            }

            @Override
            public void onVideoLoaded(int videoDuration) {
            }

            @Override
            public void onVideoStart() {
                if (videoListener != null) {
                    videoListener.onVideoStart(GdtNativeUnifiedAdWrapper.this);
                }
            }

            @Override
            public void onVideoPause() {
                if (videoListener != null) {
                    videoListener.onVideoPause(GdtNativeUnifiedAdWrapper.this);
                }
            }

            @Override
            public void onVideoResume() {
                if (videoListener != null) {
                    videoListener.onVideoResume(GdtNativeUnifiedAdWrapper.this);
                }
            }

            @Override
            public void onVideoCompleted() {
                if (videoListener != null) {
                    videoListener.onVideoComplete(GdtNativeUnifiedAdWrapper.this);
                }
            }

            @Override
            public void onVideoClicked() {
            }

            @Override
            public void onVideoStop() {
                if (videoListener != null) {
                    videoListener.onVideoStop(GdtNativeUnifiedAdWrapper.this);
                }
            }
        });
    }
}
