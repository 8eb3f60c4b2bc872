/*
 * Wraps a loaded KsFeedAd, a ready-made express view, as a mediation custom native ad and relays
 * its events to an MgCustomerNativeListener. The constructor stores the configs, makes a
 * per-instance object code and publishes it through the media extra info. render() first attaches
 * an interaction listener, which forwards clicks and shows tagged with that code and reports them
 * through AdSdkUtils, and then asks the SDK to render, forwarding success or failure.
 * getExpressView hands the SDK's feed view to the mediation layer, and onDestroy only logs.
 */
package com.lorvevia.union.ad.adn.mg.adapter.ks.model;

import android.content.Context;
import android.view.View;

import com.bytedance.sdk.openadsdk.mediation.bridge.custom.native_ad.MediationCustomNativeAd;
import com.kwad.sdk.api.KsFeedAd;
import com.lorvevia.union.ad.AdSdkUtils;
import com.lorvevia.union.ad.adn.mg.adapter.MgCustomerNativeListener;
import com.lorvevia.union.ad.model.AdSdkConfigModel;
import com.lorvevia.union.ad.AdLog;
import com.lorvevia.union.ad.sdk.LorveviaAdParam;

import java.util.HashMap;
import java.util.UUID;

public class KsCustomNativeExpressAd extends MediationCustomNativeAd {

    private KsFeedAd mKsFeedAd;
    private String mObjCode;
    private Context mContext;
    private MgCustomerNativeListener mMgCustomerNativeListener;
    private AdSdkConfigModel mAdSdkConfigModel;
    private AdSdkConfigModel mWfAdSdkConfigModel;
    private String mAdnAid;
    private LorveviaAdParam mLorveviaAdParam;

    /**
     * A random UUID string followed by the current millisecond count; every callback passes this
     * code so the receiver can tell which wrapper fired.
     */
    private String createObjCode() {
        return "" + UUID.randomUUID().toString() + System.currentTimeMillis();
    }

    public KsCustomNativeExpressAd(Context context, String adnAid, AdSdkConfigModel adnConfig, AdSdkConfigModel wfConfig, LorveviaAdParam param, KsFeedAd ad, MgCustomerNativeListener listener) {
        mContext = context;
        mAdnAid = adnAid;
        mAdSdkConfigModel = adnConfig;
        mWfAdSdkConfigModel = wfConfig;
        mLorveviaAdParam = param;
        mKsFeedAd = ad;
        mMgCustomerNativeListener = listener;
        // The code must exist before the extra-info map is built, since the map carries it to the
        // mediation layer; the source entry is set to an empty string.
        mObjCode = createObjCode();
        HashMap<String, Object> customMap = new HashMap<>();
        customMap.put("extra_key_adn_obj_code", mObjCode);
        customMap.put("extra_key_adn_source", "");
        setMediaExtraInfo(customMap);
    }


    @Override
    public View getExpressView() {
        if (mKsFeedAd != null) {
            // Asks the SDK for its view with the stored context on each call; with no ad the
            // mediation layer gets null.
            return mKsFeedAd.getFeedView(mContext);
        }
        return null;
    }

    public KsFeedAd getKsFeedAd() {
        return mKsFeedAd;
    }

    @Override
    public void onDestroy() {
        AdLog.log("ks nativeexpress bidding:destroy");
    }

    @Override
    public void render() {
        // The base render runs first, then the SDK-specific work.
        super.render();
        if (mKsFeedAd != null) {
            // The interaction listener is attached before render so that shows and clicks after
            // rendering reach the listener and the reports.
            mKsFeedAd.setAdInteractionListener(new KsFeedAd.AdInteractionListener() {
                @Override
                public void onAdClicked() {
                    if (mMgCustomerNativeListener != null) {
                        AdLog.log("ks nativeexpress bidding:onAdClicked");
                        mMgCustomerNativeListener.onAdClicked(mObjCode);
                    }
                    if (mAdSdkConfigModel != null) {
                        // A click with no ad reports ecpm "0", while a show with no ad reports an
                        // empty string.
                        String ecpm = "0";
                        if (mKsFeedAd != null) {
                            ecpm = "" + mKsFeedAd.getECPM();
                        }
                        // The scene falls back to "default" when no LorveviaAdParam was given.
                        AdSdkUtils.reportClick(mAdSdkConfigModel.getSessionId(), "5", "1",
                                "4", mAdSdkConfigModel.getPlanId(), mAdnAid,
                                mAdSdkConfigModel.getAds_id(), ecpm, new String[]{mLorveviaAdParam != null ? mLorveviaAdParam.getScene() : "default"});
                    }
                }

                @Override
                public void onAdShow() {
                    if (mMgCustomerNativeListener != null) {
                        AdLog.log("ks nativeexpress bidding:onAdShow");
                        mMgCustomerNativeListener.onAdShow(mObjCode);
                    }
                    if (mAdSdkConfigModel != null) {
                        String ecpm = "";
                        if (mKsFeedAd != null) {
                            ecpm = "" + mKsFeedAd.getECPM();
                        }
                        // Each show sends two reports: a plain view report, then a group view
                        // report that also carries the waterfall config's ads id.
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
                public void onDislikeClicked() {

                }

                @Override
                public void onDownloadTipsDialogShow() {

                }

                @Override
                public void onDownloadTipsDialogDismiss() {

                }

            });
            // Only the outcome is forwarded; the SDK's failure code and message stay here.
            mKsFeedAd.render(new KsFeedAd.AdRenderListener() {
                @Override
                public void onAdRenderFailed(int code, String msg) {
                    if (mMgCustomerNativeListener != null) {
                        AdLog.log("ks nativeexpress bidding:onRenderFail");
                        mMgCustomerNativeListener.onRenderFail(mObjCode);
                    }
                }

                @Override
                public void onAdRenderSuccess(View view) {
                    if (mMgCustomerNativeListener != null) {
                        AdLog.log("ks nativeexpress bidding:onRenderSuccess");
                        mMgCustomerNativeListener.onRenderSuccess(mObjCode);
                    }
                }
            });
        } else {
            // With no ad, render failure is reported at once and nothing is rendered.
            if (mMgCustomerNativeListener != null) {
                AdLog.log("ks nativeexpress bidding:onRenderFail");
                mMgCustomerNativeListener.onRenderFail(mObjCode);
            }
        }
    }
}
