/*
 * Adapts an already loaded unified native ad to the mediation layer's custom native ad. The
 * constructor copies title, description, icon, images, app info, interaction type and image mode
 * from the ad data into the base class, and publishes an object code plus extra fields as media
 * extra info. registerView is what shows the ad: it wraps the caller's ad view in a
 * NativeAdContainer, binds click views and an event listener, and for pattern type 2 puts a
 * MediaView bound with video options inside the media view. Listener callbacks are keyed by the
 * object code, and exposure and click also send reports built from the config models. Pause,
 * resume and destroy are forwarded to the ad data through background tasks.
 */
package com.lorvevia.union.ad.adn.mg.adapter.gdt.model;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.mediation.ad.MediationNativeAdAppInfo;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationViewBinder;
import com.bytedance.sdk.openadsdk.mediation.bridge.custom.native_ad.MediationCustomNativeAd;
import com.lorvevia.union.ad.AdLog;
import com.lorvevia.union.ad.AdSdkUtils;
import com.lorvevia.union.ad.AdThreadUtils;
import com.lorvevia.union.ad.adn.mg.adapter.MgCustomerNativeListener;
import com.lorvevia.union.ad.adn.mg.adapter.MgCustomerNativeVideoListener;
import com.lorvevia.union.ad.model.AdSdkConfigModel;
import com.lorvevia.union.ad.sdk.LorveviaAdParam;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.MediaView;
import com.qq.e.ads.nativ.NativeADEventListener;
import com.qq.e.ads.nativ.NativeADMediaListener;
import com.qq.e.ads.nativ.NativeUnifiedADAppMiitInfo;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class GdtCustomNativeUnifiedAd extends MediationCustomNativeAd {
    private NativeUnifiedADData mNativeUnifiedAd;
    /**
     * Read only on exposure, to supply the second ads id of the group-view report; when null, the
     * fixed string "mock1" is sent instead.
     */
    private AdSdkConfigModel mWfAdSdkConfigModel;
    private MgCustomerNativeListener mListener;
    private MgCustomerNativeVideoListener mVideoListener;
    private String mObjCode;
    /**
     * Passed unchanged into the click, view and group-view reports.
     */
    private String mAdnAid;
    /**
     * When null, clicks and exposures are still forwarded to the listener but no reports are sent.
     */
    private AdSdkConfigModel mAdSdkConfigModel;
    /**
     * Only its scene is read, as the extra value of the click report.
     */
    private LorveviaAdParam mLorveviaAdParam;

    public GdtCustomNativeUnifiedAd(NativeUnifiedADData nativeUnifiedAd, String adnAid, AdSdkConfigModel adSdkConfigModel, AdSdkConfigModel wfAdSdkConfigModel, LorveviaAdParam lorveviaAdParam, MgCustomerNativeListener mgCustomerNativeListener, MgCustomerNativeVideoListener mgCustomerNativeVideoListener) {
        mNativeUnifiedAd = nativeUnifiedAd;
        mAdnAid = adnAid;

        mAdSdkConfigModel = adSdkConfigModel;
        mWfAdSdkConfigModel = wfAdSdkConfigModel;
        mLorveviaAdParam = lorveviaAdParam;

        mListener = mgCustomerNativeListener;
        mVideoListener = mgCustomerNativeVideoListener;
        // bindData reads mNativeUnifiedAd, so the field must be assigned before this point, and
        // the map it returns already holds both keys put here.
        mObjCode = createObjCode();
        Map<String, Object> extra = new HashMap();
        extra.put("extra_key_adn_obj_code", mObjCode);
        extra.put("extra_key_adn_source", "");
        setMediaExtraInfo(bindData(extra));
    }

    /**
     * Fills the base class's display fields from the ad data and returns the same map, with the
     * app's permission and description URLs and the video duration added.
     */
    private Map<String, Object> bindData(Map<String, Object> extra) {
        setTitle(mNativeUnifiedAd.getTitle());
        setDescription(mNativeUnifiedAd.getDesc());
        setIconUrl(mNativeUnifiedAd.getIconUrl());
        List<String> imageUrlList = new ArrayList();
        // Pattern type 3 copies every entry of getImgList; any other type adds only getImgUrl, and
        // only when it is non-empty, so the list can be empty.
        if (mNativeUnifiedAd.getAdPatternType() == 3) {
            for (String imgUrl : mNativeUnifiedAd.getImgList()) {
                imageUrlList.add(imgUrl);
            }
        } else {
            if (!TextUtils.isEmpty(mNativeUnifiedAd.getImgUrl())) {
                imageUrlList.add(mNativeUnifiedAd.getImgUrl());
            }
        }
        setImageList(imageUrlList);
        // App ads get interaction type 4 and, when the app info object exists, its name, author,
        // version and privacy agreement; every other ad gets -1.
        if (mNativeUnifiedAd.isAppAd()) {
            setInteractionType(4);
            NativeUnifiedADAppMiitInfo nativeUnifiedADAppMiitInfo = mNativeUnifiedAd.getAppMiitInfo();
            if (nativeUnifiedADAppMiitInfo != null) {
                MediationNativeAdAppInfo mediationNativeAdAppInfo = new MediationNativeAdAppInfo();
                mediationNativeAdAppInfo.setAppName(nativeUnifiedADAppMiitInfo.getAppName());
                mediationNativeAdAppInfo.setAuthorName(nativeUnifiedADAppMiitInfo.getAuthorName());
                mediationNativeAdAppInfo.setVersionName(nativeUnifiedADAppMiitInfo.getVersionName());
                mediationNativeAdAppInfo.setPrivacyAgreement(nativeUnifiedADAppMiitInfo.getPrivacyAgreement());
                setNativeAdAppInfo(mediationNativeAdAppInfo);
            }
        } else {
            setInteractionType(-1);
        }

        // The pattern type is mapped to an image mode: 2 gives 5, 3 gives 4, 4 or 1 gives 2, and
        // any other value gives -1.
        if (mNativeUnifiedAd.getAdPatternType() == 2) {
            setAdImageMode(5);
        } else if (mNativeUnifiedAd.getAdPatternType() == 3) {
            setAdImageMode(4);
        } else if (mNativeUnifiedAd.getAdPatternType() == 4 || mNativeUnifiedAd.getAdPatternType() == 1) {
            setAdImageMode(2);
        } else {
            setAdImageMode(-1);
        }
        // The URLs are added only when app info exists, so these keys are missing for ads without
        // it.
        if (mNativeUnifiedAd.getAppMiitInfo() != null) {
            extra.put("extra_key_adn_permission_json_url", mNativeUnifiedAd.getAppMiitInfo().getPermissionsUrl());
            extra.put("extra_key_adn_description_url", mNativeUnifiedAd.getAppMiitInfo().getDescriptionUrl());
        }
        // The duration is divided by 1000 before it is stored, so 15500 becomes 15.
        extra.put("extra_key_adn_video_duration", mNativeUnifiedAd.getVideoDuration() / 1000);
        return extra;
    }

    private String createObjCode() {
        return "" + UUID.randomUUID().toString() + System.currentTimeMillis();
    }

    public NativeUnifiedADData getNativeUnifiedAd() {
        return mNativeUnifiedAd;
    }


    @Override
    public void onDestroy() {
        // The try covers only the synchronous part; the destroy task runs later, outside it.
        try {
            super.onDestroy();
            AdLog.log("gdt nativeUnified bidding:destroy");
            AdThreadUtils.runInBackground(new Runnable() {
                @Override
                public void run() {
                    if (mNativeUnifiedAd != null) {
                        mNativeUnifiedAd.destroy();
                        // Once the field is null, pause and resume tasks skip the ad, and a later
                        // registerView takes its render-failure branch.
                        mNativeUnifiedAd = null;
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    @Override
    public void onPause() {
        try {
            super.onPause();
            AdThreadUtils.runInBackground(new Runnable() {
                @Override
                public void run() {
                    if (mNativeUnifiedAd != null) {
                        mNativeUnifiedAd.pauseVideo();
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    @Override
    public void onResume() {
        try {
            super.onResume();
            AdThreadUtils.runInBackground(new Runnable() {
                @Override
                public void run() {
                    if (mNativeUnifiedAd != null) {
                        mNativeUnifiedAd.resume();
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * The caller must pass an ad view that holds the binder's media view id; on success the ad
     * view ends up inside a NativeAdContainer placed where it used to be.
     */
    @Override
    public void registerView(Activity activity, ViewGroup viewGroup, List<View> clickViews, List<View> creativeViews,
                             List<View> filterWords, MediationViewBinder mediationViewBinder) {
        super.registerView(activity, viewGroup, clickViews, creativeViews, filterWords, mediationViewBinder);
        // Without ad data or a binder nothing is bound, and the else branch at the end reports a
        // render failure.
        if (mNativeUnifiedAd != null && mediationViewBinder != null) {
            View videoView = viewGroup.findViewById(mediationViewBinder.mediaViewId);
            // The media view must be a ViewGroup because a MediaView is later added to it as a
            // child; any other view type fails rendering before anything is changed.
            if (videoView != null && !(videoView instanceof ViewGroup)) {
                AdLog.log("gdt nativeUnified bidding:onRenderFail(video view invalid)");
                if (mListener != null) {
                    mListener.onRenderFail(mObjCode);
                }
                return;
            }
            // A null or empty click list falls back to the whole ad view; an empty list passed by
            // the caller is itself extended with it.
            List<View> finalClickViews = clickViews == null ? new ArrayList<>() : clickViews;
            if (finalClickViews.size() == 0) {
                finalClickViews.add(viewGroup);
            }
            // The view swap, binding and listener setup run as a task given to
            // AdThreadUtils.runInBackground; videoView and finalClickViews are captured by it.
            AdThreadUtils.runInBackground(new Runnable() {
                @Override
                public void run() {
                    NativeAdContainer nativeAdContainer = new NativeAdContainer(activity);
                    try {
                        // Put the NativeAdContainer where the ad view was in its parent
                        ViewGroup parent = (ViewGroup) viewGroup.getParent();
                        if (parent != null) {
                            // The loop finds the ad view's position so the container takes the
                            // same slot and layout params; if the ad view is the third child,
                            // index 2 is used.
                            int index = 0;
                            for (int i = 0; i < parent.getChildCount(); i++) {
                                View view = parent.getChildAt(i);
                                if (viewGroup == view) {
                                    index = i;
                                    break;
                                }
                            }
                            ViewGroup.LayoutParams layoutParams = viewGroup.getLayoutParams();
                            // The ad view must leave its old parent first, because an Android view
                            // can have only one parent and it is added to the container below.
                            parent.removeView(viewGroup);
                            parent.addView(nativeAdContainer, index, layoutParams);
                        }
                    } catch (Exception e) {
                        AdLog.log("gdt nativeUnified bidding:onRenderFail(Exception)");
                        if (mListener != null) {
                            mListener.onRenderFail(mObjCode);
                        }
                        return;
                    }
                    // If the ad view had no parent, the container is not attached anywhere but
                    // still wraps the ad view.
                    nativeAdContainer.addView(viewGroup, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    mNativeUnifiedAd.bindAdToView(activity, nativeAdContainer, null, finalClickViews);
                    // The event listener is attached only after binding; it forwards clicks,
                    // errors and exposures under this ad's object code.
                    mNativeUnifiedAd.setNativeAdEventListener(new NativeADEventListener() {
                        @Override
                        public void onADClicked() {
                            AdLog.log("gdt nativeUnified bidding:onAdClicked");
                            if (mListener != null) {
                                mListener.onAdClicked(mObjCode);
                            }
                            if (mAdSdkConfigModel != null) {
                                // The price is the ad's eCPM as text, or "0" if the ad data has
                                // already been cleared by destroy.
                                AdSdkUtils.reportClick(mAdSdkConfigModel.getSessionId(), "4", "1", "3", mAdSdkConfigModel.getPlanId(), mAdnAid, mAdSdkConfigModel.getAds_id(), mNativeUnifiedAd != null ? mNativeUnifiedAd.getECPM() + "" : "0", new String[]{mLorveviaAdParam.getScene()});
                            }
                        }

                        @Override
                        public void onADError(AdError error) {
                            // A null error is logged with code -1 and an empty message; the code
                            // is joined with "11" through concatToInt for the log only, and the
                            // listener just gets a render failure.
                            int code = -1;
                            String msg = "";
                            if (error != null) {
                                code = error.getErrorCode();
                                msg = error.getErrorMsg();
                            }
                            AdLog.log("gdt nativeUnified bidding:onError-code:" + AdSdkUtils.concatToInt("11", code) + "-message:" + msg);
                            if (mListener != null) {
                                mListener.onRenderFail(mObjCode);
                            }
                        }

                        @Override
                        public void onADExposed() {
                            AdLog.log("gdt nativeUnified bidding:onADExposure");
                            if (mListener != null) {
                                mListener.onAdShow(mObjCode);
                            }
                            if (mAdSdkConfigModel != null) {
                                // The price stays empty when the ad data has been cleared; the
                                // same price goes into both the view report and the group-view
                                // report.
                                String price = "";
                                if (mNativeUnifiedAd != null)
                                    price = mNativeUnifiedAd.getECPM() + "";
                                AdSdkUtils.reportView(mAdSdkConfigModel.getSessionId(), "", "", "", mAdSdkConfigModel.getPlanId(), mAdnAid, mAdSdkConfigModel.getAds_id(), price, new String[]{});
                                String wfAdsId = mWfAdSdkConfigModel != null ? mWfAdSdkConfigModel.getAds_id() : "mock1";
                                AdSdkUtils.reportGroupView(mAdSdkConfigModel.getSessionId(), "", "", "", mAdSdkConfigModel.getPlanId(), mAdnAid, mAdSdkConfigModel.getAds_id(), wfAdsId, price, new String[]{});
                            }

                        }

                        @Override
                        public void onADStatusChanged() {
                        }
                    });
                    // Only pattern type 2 with a media view present gets a MediaView; every other
                    // case shows just the bound ad view.
                    if (mNativeUnifiedAd.getAdPatternType() == 2) {
                        if (videoView != null) {
                            ViewGroup mediaParent = (ViewGroup) videoView;
                            MediaView mediaView = new MediaView(activity);
                            FrameLayout.LayoutParams mediaParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                            // The media view's existing children are removed so the MediaView
                            // fills it alone.
                            mediaParent.removeAllViews();
                            mediaParent.addView(mediaView, mediaParams);
                            // Video starts muted under autoplay policy 1, shows a cover image and
                            // progress bar, plays with sound on the detail page, and hides user
                            // controls.
                            VideoOption.Builder builder = new VideoOption.Builder();
                            builder.setAutoPlayPolicy(1);
                            builder.setAutoPlayMuted(true);

                            builder.setNeedCoverImage(true);
                            builder.setNeedProgressBar(true);
                            builder.setDetailPageMuted(false);

                            // 设置当用户点击视频时，在广点通视频详情页是否开启继续播放功能
                            builder.setEnableDetailPage(true);

                            // 设置是否展示用户控制界面，不影响backgroundImage的展示
                            builder.setEnableUserControl(false);

                            // Ready, start, pause, resume, stop, complete and error are forwarded
                            // to the video listener under the object code; init, loading, loaded
                            // and clicked are ignored.
                            mNativeUnifiedAd.bindMediaView(mediaView, builder.build(), new NativeADMediaListener() {

                                @Override
                                public void onVideoInit() {
                                }

                                @Override
                                public void onVideoLoading() {
                                }

                                @Override
                                public void onVideoReady() {
                                    if (mVideoListener != null) {
                                        mVideoListener.onVideoReady(mObjCode);
                                    }
                                }

                                @Override
                                public void onVideoLoaded(int videoDuration) {

                                }

                                @Override
                                public void onVideoStart() {
                                    if (mVideoListener != null) {
                                        mVideoListener.onVideoStart(mObjCode);
                                    }
                                }

                                @Override
                                public void onVideoPause() {
                                    if (mVideoListener != null) {
                                        mVideoListener.onVideoPause(mObjCode);
                                    }
                                }

                                @Override
                                public void onVideoResume() {
                                    if (mVideoListener != null) {
                                        mVideoListener.onVideoResume(mObjCode);
                                    }
                                }

                                @Override
                                public void onVideoClicked() {

                                }

                                @Override
                                public void onVideoStop() {
                                    if (mVideoListener != null) {
                                        mVideoListener.onVideoStop(mObjCode);
                                    }
                                }

                                @Override
                                public void onVideoCompleted() {
                                    if (mVideoListener != null) {
                                        mVideoListener.onVideoComplete(mObjCode);
                                    }
                                }

                                @Override
                                public void onVideoError(AdError error) {
                                    // Errors are handled as in onADError, but they are reported to
                                    // the video listener rather than as a render failure.
                                    int code = -1;
                                    String msg = "";
                                    if (error != null) {
                                        code = error.getErrorCode();
                                        msg = error.getErrorMsg();
                                    }
                                    AdLog.log("gdt nativeUnified bidding:onVideoError-code:" + AdSdkUtils.concatToInt("11", code) + "-message:" + msg);
                                    if (mVideoListener != null) {
                                        mVideoListener.onVideoError(mObjCode);
                                    }
                                }
                            });
                        }
                    }
                }
            });
        } else {
            // Reached when the ad data is gone or no binder was given; nothing is bound.
            AdLog.log("gdt nativeUnified bidding:onRenderFail");
            if (mListener != null) {
                mListener.onRenderFail(mObjCode);
            }
        }
    }
}
