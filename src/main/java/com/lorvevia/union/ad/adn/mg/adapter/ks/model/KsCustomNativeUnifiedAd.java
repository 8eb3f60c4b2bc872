/*
 * Wraps a loaded KsNativeAd as a self-rendered mediation native ad that the host app lays out
 * itself. The constructor copies title, description, icon, images, interaction type and image mode
 * into the base class through bindData, and publishes an extra-info map with the object code,
 * description URL and video duration. registerView hands the host's views to the SDK so clicks and
 * shows are forwarded to the listener and reported through AdSdkUtils. For video material it
 * places the SDK player inside the host's media view and forwards playback events to the video
 * listener. onDestroy drops the ad, after which registerView reports a render failure.
 */
package com.lorvevia.union.ad.adn.mg.adapter.ks.model;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.mediation.ad.MediationNativeAdAppInfo;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationViewBinder;
import com.bytedance.sdk.openadsdk.mediation.bridge.custom.native_ad.MediationCustomNativeAd;
import com.kwad.sdk.api.KsAdVideoPlayConfig;
import com.kwad.sdk.api.KsImage;
import com.kwad.sdk.api.KsNativeAd;
import com.lorvevia.union.ad.AdSdkUtils;
import com.lorvevia.union.ad.adn.mg.adapter.MgCustomerNativeListener;
import com.lorvevia.union.ad.adn.mg.adapter.MgCustomerNativeVideoListener;
import com.lorvevia.union.ad.model.AdSdkConfigModel;
import com.lorvevia.union.ad.AdLog;
import com.lorvevia.union.ad.sdk.LorveviaAdParam;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class KsCustomNativeUnifiedAd extends MediationCustomNativeAd {

    private Context mContext;
    private MgCustomerNativeListener mAdListener;
    private MgCustomerNativeVideoListener mVideoListener;
    private KsNativeAd mKsNativeAd;
    private String mObjCode;
    private AdSdkConfigModel mAdSdkConfigModel;
    private AdSdkConfigModel mWfAdSdkConfigModel;
    private String mAdnAid;
    private LorveviaAdParam mLorveviaAdParam;

    public KsCustomNativeUnifiedAd(Context context, String adnAid, AdSdkConfigModel adnConfig, AdSdkConfigModel wfConfig, LorveviaAdParam param, KsNativeAd ad, MgCustomerNativeListener listener, MgCustomerNativeVideoListener videoListener) {
        mContext = context;
        mAdnAid = adnAid;
        mAdSdkConfigModel = adnConfig;
        mWfAdSdkConfigModel = wfConfig;
        mLorveviaAdParam = param;
        mKsNativeAd = ad;
        mAdListener = listener;
        mVideoListener = videoListener;
        mObjCode = createObjCode();
        HashMap<String, Object> customMap = new HashMap<>();
        customMap.put("extra_key_adn_obj_code", mObjCode);
        customMap.put("extra_key_adn_source", "");
        // bindData reads the ad directly, so the constructor needs a non-null ad.
        setMediaExtraInfo(bindData(customMap));
    }

    /**
     * A random UUID string followed by the current millisecond count; each listener callback is
     * tagged with it.
     */
    private String createObjCode() {
        return "" + UUID.randomUUID().toString() + System.currentTimeMillis();
    }

    /**
     * Fills the base class fields from the ad and returns the same map it was given, with two more
     * entries added.
     */
    public Map<String, Object> bindData(Map<String, Object> customMap) {
        setTitle(mKsNativeAd.getProductName());
        setDescription(mKsNativeAd.getAdDescription());
        // The app icon is used only when it is non-empty and the interaction type is 1; otherwise
        // the ad-source logo is used.
        if (!TextUtils.isEmpty(mKsNativeAd.getAppIconUrl()) && mKsNativeAd.getInteractionType() == 1) {
            setIconUrl(mKsNativeAd.getAppIconUrl());
        } else {
            // Stays 0, the light logo, if night mode is off or reading the configuration throws.
            int typeDark = 0;
            try {
                // night mode selects the dark source logo
                if ((AdSdkUtils.application.getResources().getConfiguration().uiMode & 0x30) == 32) {
                    typeDark = 1;
                }
            } catch (Exception e) {

            }
            setIconUrl(mKsNativeAd.getAdSourceLogoUrl(typeDark));
        }
        List<String> imageList = new ArrayList<>();
        // For material type 1 the video cover is the only image; the image list is read only if no
        // cover URL was found. For example, type 1 with no cover and two images with URLs yields
        // those two URLs.
        if (mKsNativeAd.getMaterialType() == 1) {
            KsImage video = mKsNativeAd.getVideoCoverImage();
            if (video != null && !TextUtils.isEmpty(video.getImageUrl())) {
                imageList.add(video.getImageUrl());
            }
        }
        if (imageList.size() == 0) {
            if (mKsNativeAd.getImageList() != null && mKsNativeAd.getImageList().size() > 0) {
                for (KsImage image : mKsNativeAd.getImageList()) {
                    // Null images and empty URLs are skipped, so the list may end up empty.
                    if (image != null && !TextUtils.isEmpty(image.getImageUrl())) {
                        imageList.add(image.getImageUrl());
                    }
                }
            }
        }
        setImageList(imageList);
        // Maps the SDK interaction type to the mediation one: 1 becomes 4 and also gets app
        // download info, 2 becomes 3, and any other value becomes -1.
        if (mKsNativeAd.getInteractionType() == 1) {
            setInteractionType(4);
            // app下载信息
            MediationNativeAdAppInfo appInfo = new MediationNativeAdAppInfo();
            appInfo.setAppName(mKsNativeAd.getAppName());
            appInfo.setAuthorName(mKsNativeAd.getCorporationName());
            appInfo.setVersionName(mKsNativeAd.getAppVersion());
            appInfo.setPermissionsUrl(mKsNativeAd.getPermissionInfoUrl());
            appInfo.setPrivacyAgreement(mKsNativeAd.getAppPrivacyUrl());
            setNativeAdAppInfo(appInfo);
        } else if (mKsNativeAd.getInteractionType() == 2) {
            setInteractionType(3);
        } else {
            setInteractionType(-1);
        }
        // Maps material type to image mode: 1 becomes 5, 2 stays 2, 3 or 5 becomes 4, and any
        // other value becomes -1.
        if (mKsNativeAd.getMaterialType() == 1) {
            setAdImageMode(5);
        } else if (mKsNativeAd.getMaterialType() == 2) {
            setAdImageMode(2);
        } else if (mKsNativeAd.getMaterialType() == 3 || mKsNativeAd.getMaterialType() == 5) {
            setAdImageMode(4);
        } else {
            setAdImageMode(-1);
        }
        customMap.put("extra_key_adn_description_url", mKsNativeAd.getIntroductionInfoUrl());
        customMap.put("extra_key_adn_video_duration", mKsNativeAd.getVideoDuration());
        return customMap;
    }

    /**
     * Pause and resume do nothing here.
     */
    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    public KsNativeAd getKsAd() {
        return mKsNativeAd;
    }

    @Override
    public void onDestroy() {
        try {
            // Any exception during teardown is swallowed.
            super.onDestroy();
            AdLog.log("ks nativeUnified bidding:destroy");
            // After the reference is cleared, a later registerView takes the failure branch.
            if (mKsNativeAd != null) {
                mKsNativeAd = null;
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void registerView(Activity activity, ViewGroup container, List<View> clickViews, List<View> creativeViews, List<View> wrapViews, MediationViewBinder viewBinder) {
        // The base registration runs first, then the SDK is given the same views.
        super.registerView(activity, container, clickViews, creativeViews, wrapViews, viewBinder);
        if (mKsNativeAd != null && viewBinder != null) {
            // The media view is looked up by the binder's id; a missing view is allowed and simply
            // means no video player is added.
            View videoView = container.findViewById(viewBinder.mediaViewId);
            // A media view that exists but cannot hold children fails rendering and returns before
            // any click or show binding.
            if (videoView != null && !(videoView instanceof ViewGroup)) {
                AdLog.log("ks nativeUnified bidding:onRenderFail(video view invalid)");
                if (mAdListener != null) {
                    mAdListener.onRenderFail(mObjCode);
                }
                return;
            }
            if (clickViews == null) {
                clickViews = new ArrayList<>();
            }
            // With no click views, the whole container becomes the single click target; a caller's
            // empty list is modified in place.
            if (clickViews.size() == 0) {
                clickViews.add(container);
            }
            mKsNativeAd.registerViewForInteraction(activity, container, clickViews, new KsNativeAd.AdInteractionListener() {

                @Override
                public boolean handleDownloadDialog(DialogInterface.OnClickListener onClickListener) {
                    return false;
                }

                @Override
                public void onAdClicked(View view, KsNativeAd ksNativeAd) {
                    if (mAdListener != null) {
                        AdLog.log("ks nativeUnified bidding:onAdClicked");
                        mAdListener.onAdClicked(mObjCode);
                    }
                    // A click reports ecpm "0" when the ad is gone, and the scene falls back to
                    // "default" without a param.
                    if (mAdSdkConfigModel != null) {
                        String ecpm = "0";
                        if (mKsNativeAd != null) {
                            ecpm = "" + mKsNativeAd.getECPM();
                        }
                        AdSdkUtils.reportClick(mAdSdkConfigModel.getSessionId(), "4", "1",
                                "4", mAdSdkConfigModel.getPlanId(), mAdnAid,
                                mAdSdkConfigModel.getAds_id(), ecpm, new String[]{mLorveviaAdParam != null ? mLorveviaAdParam.getScene() : "default"});
                    }
                }

                @Override
                public void onAdShow(KsNativeAd ksNativeAd) {
                    if (mAdListener != null) {
                        AdLog.log("ks nativeUnified bidding:onAdShow");
                        mAdListener.onAdShow(mObjCode);
                    }
                    // Each show sends a view report and then a group view report; the ecpm is
                    // empty when the ad is gone.
                    if (mAdSdkConfigModel != null) {
                        String ecpm = "";
                        if (mKsNativeAd != null) {
                            ecpm = "" + mKsNativeAd.getECPM();
                        }
                        AdSdkUtils.reportView(mAdSdkConfigModel.getSessionId(), "", "",
                                "", mAdSdkConfigModel.getPlanId(), mAdnAid,
                                mAdSdkConfigModel.getAds_id(), ecpm, new String[]{});
                        // Uses "mock1" when no waterfall config was given.
                        String cfecpm = mWfAdSdkConfigModel != null ? mWfAdSdkConfigModel.getAds_id() : "mock1";
                        AdSdkUtils.reportGroupView(mAdSdkConfigModel.getSessionId(), "", "",
                                "", mAdSdkConfigModel.getPlanId(), mAdnAid,
                                mAdSdkConfigModel.getAds_id(), cfecpm, ecpm, new String[]{});
                    }
                }

                @Override
                public void onDownloadTipsDialogDismiss() {

                }

                @Override
                public void onDownloadTipsDialogShow() {

                }
            });
            // 视频时，处理视频播放
            if (mKsNativeAd.getMaterialType() == 1 && videoView != null) {
                KsAdVideoPlayConfig.Builder builder = new KsAdVideoPlayConfig.Builder();
                // Sound is off and auto-play type 1 is requested in the play config.
                builder.videoSoundEnable(false);
                builder.videoAutoPlayType(1);
                View playerview = mKsNativeAd.getVideoView(activity, builder.build());
                // The player view is added only when it has no parent, so a view already attached
                // elsewhere is left in place and no video listener is set.
                if (playerview != null && playerview.getParent() == null) {
                    ViewGroup videoViewGroup = ((ViewGroup) videoView);
                    // The container is cleared first so the player view is its only child.
                    videoViewGroup.removeAllViews();
                    videoViewGroup.addView(playerview);

                    // Each playback event is forwarded with the object code; the error codes are
                    // only logged.
                    mKsNativeAd.setVideoPlayListener(new KsNativeAd.VideoPlayListener() {
                        @Override
                        public void onVideoPlayStart() {
                            if (mVideoListener != null) {
                                mVideoListener.onVideoStart(mObjCode);
                            }
                        }

                        @Override
                        public void onVideoPlayPause() {
                            if (mVideoListener != null) {
                                mVideoListener.onVideoPause(mObjCode);
                            }
                        }

                        @Override
                        public void onVideoPlayResume() {
                            if (mVideoListener != null) {
                                mVideoListener.onVideoResume(mObjCode);
                            }
                        }

                        @Override
                        public void onVideoPlayComplete() {
                            if (mVideoListener != null) {
                                mVideoListener.onVideoComplete(mObjCode);
                            }
                        }

                        @Override
                        public void onVideoPlayError(int what, int extra) {
                            AdLog.log("gdt nativeUnified bidding:onVideoError-code:" + AdSdkUtils.concatToInt("12", what) + "-message:" + extra);
                            if (mVideoListener != null) {
                                mVideoListener.onVideoError(mObjCode);
                            }
                        }

                        @Override
                        public void onVideoPlayReady() {
                            if (mVideoListener != null) {
                                mVideoListener.onVideoReady(mObjCode);
                            }
                        }

                    });
                }
            }
        } else {
            // Reached when the ad has been destroyed or no view binder was given; render failure
            // is reported instead of binding.
            AdLog.log("ks nativeUnified bidding:onRenderFail");
            if (mAdListener != null) {
                mAdListener.onRenderFail(mObjCode);
            }
        }
    }
}
