/*
 * Plugs the OPPO hot-splash SDK into the mediation custom splash flow as a bidding-capable loader.
 * load() rejects unsupported setups, reads the config model, ad param and listener from the slot's
 * extra map, and builds a HotSplashAd whose listener forwards show, click and close to the splash
 * listener, sends reports, and reports load success or failure. showAd, onDestroy and the win/loss
 * notices run on a background thread and act on the ad stored by load, so they do nothing until
 * load has created it.
 */
package com.lorvevia.union.ad.adn.mg.adapter.oppo;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.mediation.MediationConstant;
import com.bytedance.sdk.openadsdk.mediation.custom.MediationCustomServiceConfig;
import com.heytap.msp.mobad.api.ad.HotSplashAd;
import com.heytap.msp.mobad.api.listener.IHotSplashListener;
import com.heytap.msp.mobad.api.params.SplashAdParams;
import com.lorvevia.union.ad.AdLog;
import com.lorvevia.union.ad.AdSdkUtils;
import com.lorvevia.union.ad.AdThreadUtils;
import com.lorvevia.union.ad.AdUtils;
import com.lorvevia.union.ad.SplashBidLoader;
import com.lorvevia.union.ad.adn.mg.adapter.MgCustomerSplashListener;
import com.lorvevia.union.ad.model.AdSdkConfigModel;
import com.lorvevia.union.ad.sdk.LorveviaAdParam;

import java.util.Map;

public class OppoCustomSplashLoader extends SplashBidLoader {
    /**
     * Created in load and set back to null by onDestroy, so the later null checks skip ads that
     * were never built or were already destroyed.
     */
    private HotSplashAd mHotSplashAd;
    private AdSdkConfigModel mAdSdkConfigModel;
    private MgCustomerSplashListener mSplashListener;
    private LorveviaAdParam lorveviaAdParam;
    /**
     * Network slot id from the service config, passed to every report call.
     */
    private String mAid;
    /**
     * Set only in the bidding branch of onAdReady, so view, click and group-view reports pass null
     * when the load was not a bid.
     */
    private String mEcpm;

    @Override
    public AdSdkConfigModel getAdSdkConfigModel() {
        return mAdSdkConfigModel;
    }

    /**
     * Inflates the layout with no parent. Any failure, such as a bad resource id, returns null,
     * and load then builds the params without a bottom area.
     */
    private View getBottomAreaView(Context context, final int oppoBottomAreaRes) {
        try {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            return layoutInflater.inflate(oppoBottomAreaRes, null);
        } catch (Exception e) {
            // ignore
        }
        return null;
    }

    @Override
    public void load(Context context, AdSlot mgAdSlot, MediationCustomServiceConfig mediationCustomServiceConfig) {
        // The checks run in order and each one ends the load with a failure callback before any
        // SDK object is made.
        if (AdUtils.isBiddingType("2")) {
            callLoadFail(4000019, "不支持该渠道");
            return;
        }
        if (TextUtils.isEmpty(AdSdkUtils.getOppoAppId())) {
            callLoadFail(4000019, "不支持该渠道");
            return;
        }
        // If the extras are missing, the fields keep their earlier values, which are null on a
        // fresh loader, and the next check fails.
        if (mgAdSlot.getMediationAdSlot() != null && mgAdSlot.getMediationAdSlot().getExtraObject() != null) {
            Map<String, Object> map = mgAdSlot.getMediationAdSlot().getExtraObject();
            mAdSdkConfigModel =  (AdSdkConfigModel)map.get("extra_key_ad_sdk_config");
            lorveviaAdParam = (LorveviaAdParam)map.get("extra_key_ad_lorvevia_ad_param");
            mSplashListener =  (MgCustomerSplashListener)map.get("extra_key_ad_lorvevia_ad_listneer");
        }
        if (mAdSdkConfigModel == null || lorveviaAdParam == null || mSplashListener == null) {
            callLoadFail(7000001, "开屏广告参数错误");
            return;
        }
        // Catches Errors as well as Exceptions, so a failure while building the SDK objects
        // becomes a load failure instead of propagating.
        try {
            mAid = mediationCustomServiceConfig.getADNNetworkSlotId();
            AdLog.log("oppo splash bidding:doing");
            SplashAdParams.Builder builder = new SplashAdParams.Builder();
            // The fetch timeout comes from the parent loader's getTimeOut.
            builder.setFetchTimeout(getTimeOut()).setShowPreLoadPage(false);
            View bottomAreaView = getBottomAreaView(context, lorveviaAdParam.getOppoBottomAreaRes());
            if (bottomAreaView != null) {
                builder.setBottomArea(bottomAreaView);
            }
            SplashAdParams splashAdParams = builder.build();

            // The query report is sent before the ad object is created.
            AdSdkUtils.reportQuery(mAdSdkConfigModel.getSessionId(),"3","1","7",mAdSdkConfigModel.getPlanId(),mAid,mAdSdkConfigModel.getAds_id(),lorveviaAdParam.getScene());

            mHotSplashAd = new HotSplashAd(context, mAid, new IHotSplashListener() {

                @Override
                public void onAdShow(String transportData) {
                    AdLog.log("oppo splash bidding:onAdShow");
                    if (mSplashListener != null) {
                        mSplashListener.onAdShow();
                    }
                    if (mAdSdkConfigModel != null) {
                        AdSdkUtils.reportView(mAdSdkConfigModel.getSessionId(),"3","1","7",mAdSdkConfigModel.getPlanId(),mAid,mAdSdkConfigModel.getAds_id(),mEcpm,lorveviaAdParam.getScene());
                    }
                }

                @Override
                public void onAdFailed(int code, String msg) {
                    // The code is combined with "15" only for this log line. The fill report and
                    // callLoadFail get the SDK's raw code.
                    AdLog.log("oppo splash bidding:onerror-code:" + AdSdkUtils.concatToInt("15",code) + "-message:" + msg);
                    if (mAdSdkConfigModel != null) {
                        AdSdkUtils.reportFill(mAdSdkConfigModel.getSessionId(),"3","1","7",mAdSdkConfigModel.getPlanId(),mAid,mAdSdkConfigModel.getAds_id(),code+"",msg,lorveviaAdParam.getScene());
                    }
                    callLoadFail(code, msg);
                }

                @Override
                public void onAdDismissed() {
                    AdLog.log("oppo splash bidding:onAdClose");
                    if (mSplashListener != null) {
                        mSplashListener.onAdClose();
                    }
                }

                @Override
                public void onAdClick() {
                    AdLog.log("oppo splash bidding:onAdClick");
                    if (mSplashListener != null) {
                        mSplashListener.onAdClick();
                    }
                    if (mAdSdkConfigModel != null) {
                        AdSdkUtils.reportClick(mAdSdkConfigModel.getSessionId(),"3","1","7",mAdSdkConfigModel.getPlanId(),mAid,mAdSdkConfigModel.getAds_id(),mEcpm,lorveviaAdParam.getScene());
                    }
                }

                @Override
                public void onAdReady() {
                    AdLog.log("oppo splash bidding:onADLoad");
                    // The ad's own eCPM is written back as its bid price whether or not this is a
                    // bidding load.
                    mHotSplashAd.setBidECPM(mHotSplashAd.getECPM());
                    if(isBidding()) {
                        double ecpm = mHotSplashAd.getECPM();
                        // A negative price is clamped, so -1 becomes 0.0 and mEcpm is "0.0".
                        if (ecpm < 0) {
                            ecpm = 0;
                        }
                        // When this bidding type is active, the real eCPM is replaced by a fixed
                        // 50000.0 before it is reported.
                        if(AdUtils.isBiddingType("7")) {
                            ecpm = 50000.0;
                        }
                        AdLog.log("oppo splash bidding ecpm:" + ecpm);
                        mEcpm = Double.toString(ecpm);
                        // Bidding loads report their price to the mediation layer. Other loads use
                        // the overload without a price.
                        callLoadSuccess(ecpm);
                    } else {
                        callLoadSuccess();
                    }
                }
            }, splashAdParams);
        } catch (Exception | Error e) {
            callLoadFail(7000001, "开屏广告参数错误");
        }
    }

    @Override
    public void showAd(final ViewGroup container) {
        AdThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                // Shows only when the param's context, the loaded ad and the container all exist.
                // Otherwise the listener gets a show failure. The container is cleared because the
                // SDK takes the Activity, not the container.
                if(lorveviaAdParam != null && lorveviaAdParam.getContext() != null && mHotSplashAd != null && container != null) {
                    if (mSplashListener != null) {
                        mSplashListener.onBiddingLoaded();
                    }
                    container.removeAllViews();
                    mHotSplashAd.showAd((Activity) lorveviaAdParam.getContext());
                } else {
                    if (mSplashListener != null) {
                        mSplashListener.onBiddingShowFail(4000012, "广告展示失败");
                    }
                }
                // The group-view report is sent in both the success and the failure branch.
                if (mAdSdkConfigModel != null) {
                    AdSdkUtils.reportGroupView(mAdSdkConfigModel.getSessionId(),"3","1","7",mAdSdkConfigModel.getPlanId(),mAid,mAdSdkConfigModel.getAds_id(),"mock1",mEcpm,lorveviaAdParam.getScene());
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // The parent cleanup runs at once, and the SDK ad is destroyed later on the background
        // thread.
        super.onDestroy();
        AdLog.log("oppo splash bidding:onDestroy");
        AdThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mHotSplashAd != null) {
                        mHotSplashAd.destroyAd();
                        mHotSplashAd = null;
                        AdLog.log("oppo splash bidding:onDestroy done");
                    }
                } catch (Exception e) {
                    // ignore
                }
            }
        });
    }

    @Override
    public void bidWinNotify(double wibnerPrice, Map<String, Object> winInfo) {
        AdLog.log("oppo splash bidding:bidWinNotify");
        AdThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mHotSplashAd != null) {
                        // intValue truncates the winning price, so 123.9 is sent as 123.
                        mHotSplashAd.notifyRankWin(Double.valueOf(wibnerPrice).intValue());
                        AdLog.log("oppo splash bidding:sendWinNotification");
                    }
                } catch (Exception e) {
                    // ignore
                }
            }
        });
    }

    @Override
    public void bidLoseNotify(final double wibnerPrice, final int loseReason, Map<String, Object> loseInfo) {
        AdLog.log("oppo splash bidding:bidLoseNotify");
        AdThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mHotSplashAd != null) {
                        // The loss reason is passed as received, not mapped through
                        // getAdnLoseReason, together with the literal "other" and the truncated
                        // winning price.
                        mHotSplashAd.notifyRankLoss(loseReason, "other", Double.valueOf(wibnerPrice).intValue());
                        AdLog.log("oppo splash bidding:sendLossNotification");
                    }
                } catch (Exception e) {
                    // ignore
                }
            }
        });
    }

    // Maps mediation loss reasons to the OPPO loss codes 1-4
    @Override
    public int getAdnLoseReason(int mgLossReason) {
        if (MediationConstant.BiddingLossReason.LOW_PRICE.getLossReason() == mgLossReason) {
            return 1;
        } else if (MediationConstant.BiddingLossReason.TIME_OUT.getLossReason() == mgLossReason) {
            return 2;
        }else if (MediationConstant.BiddingLossReason.NO_AD.getLossReason() == mgLossReason
                || MediationConstant.BiddingLossReason.AD_DATA_ERROR.getLossReason() == mgLossReason) {
            return 3;
        }
        // Any reason not matched above, including unknown values, falls through to 4. For example,
        // TIME_OUT returns 2.
        return 4;
    }
}
