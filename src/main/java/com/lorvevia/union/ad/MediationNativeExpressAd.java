/*
 * Loads native express feed ads through the mediation SDK and hands them to a
 * NativeExpressAdLoader as its cached ads. doLoad builds a sized slot, starts a timeout and
 * requests feed ads. Each returned ad is wrapped as TtNativeExpressAd and kept in nativeAds. When
 * the first ad's source marks a bidding win, the batch is also assigned to the loader's cachedAds
 * before notifyCachedAds. Render, show and click events arrive with a code that is matched back to
 * a wrapper through nativeAds, so that list must hold the current batch for events to resolve.
 */
package com.lorvevia.union.ad;

import android.content.Context;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot;
import com.lorvevia.union.ad.adn.mg.adapter.MgCustomerNativeListener;
import com.lorvevia.union.ad.model.AdSdkConfigModel;
import com.lorvevia.union.ad.sdk.LorveviaAdParam;
import com.lorvevia.union.ad.sdk.feed.LorveviaNativeExpressAd;
import com.lorvevia.union.ad.sdk.feed.NativeExpressAdListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MediationNativeExpressAd extends BaseAdLoader {

    /**
     * Replaced whole on each successful SDK load; findNativeAdByCode searches it to turn event
     * codes into wrapper ads.
     */
    public List<LorveviaNativeExpressAd> nativeAds;

    /**
     * Linear scan for the wrapper whose feed ad's media extra info holds code under
     * "extra_key_adn_obj_code"; for example, code "a1" matches the ad whose map has "a1" under
     * that key. Returns null for a null list, an empty code, no match, or any exception, such as a
     * non-string value under the key.
     */
    public static TtNativeExpressAd findNativeAdByCode(MediationNativeExpressAd self, String code) {
        try {
            if (self.nativeAds == null || TextUtils.isEmpty(code)) {
                return null;
            }
            for (LorveviaNativeExpressAd nativeAd : self.nativeAds) {
                // Only TtNativeExpressAd wrappers expose a feed ad to inspect; other entries are
                // skipped.
                if (!(nativeAd instanceof TtNativeExpressAd)) {
                    continue;
                }

                TtNativeExpressAd iAd = (TtNativeExpressAd) nativeAd;
                if (iAd == null || iAd.ttFeedAd == null) {
                    continue;
                }
                Map<String, Object> extraInfo = iAd.ttFeedAd.getMediaExtraInfo();
                if (extraInfo == null) {
                    continue;
                }
                String objCode = (String) extraInfo.get("extra_key_adn_obj_code");
                if (code.equals(objCode)) {
                    return iAd;
                }

            }

            return null;
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Failure path for the timeout, an SDK error and an empty result. It wakes the loader without
     * setting cachedAds, then reports a group view with no price, using the backup ads id or
     * "mock1" as the waterfall id.
     */
    public static void onLoadFailed(MediationNativeExpressAd self, AdSdkConfigModel config, AdSdkConfigModel backupConfig, AdLoadCallback callback, int errorCode, String message) {
        AdLog.log("mg nativeexpress wf:onError-code:" + AdSdkUtils.concatToInt("10", errorCode) + "-message:" + message);
        if (callback != null) {
            ((NativeExpressAdLoader) callback).notifyCachedAds();
        }
        if (config != null) {
            String sessionId = config.getSessionId();
            String configId = config.getPlanId();
            String groupId = config.getAds_id();
            String wfGroupId = backupConfig != null ? backupConfig.getAds_id() : "mock1";
            String scene = self.param != null ? self.param.getScene() : "default";
            AdSdkUtils.reportGroupView(sessionId, "", "", null, configId, null, groupId, wfGroupId, null, scene);
        }
    }

    @Override
    public void doLoad(final AdSdkConfigModel config, final AdSdkConfigModel backupConfig, final LorveviaAdParam param, final AdLoadCallback callback) {
        AdUtils.isValid("1");
        // With no ads id the loader is notified at once, and no timeout, query report or request
        // happens.
        if (TextUtils.isEmpty(config.getAds_id())) {
            if (callback != null) {
                ((NativeExpressAdLoader) callback).notifyCachedAds();
            }
            return;
        }
        final String key = config.getAds_id();
        // Width and height are in dp and are converted to pixels for the accepted express view
        // size below.
        int width = param.getWidth();
        int height = param.getHeight();
        param.getAdCount();
        TTAdNative mTTAdNative = CsjSdkHelper.getAdManager().createAdNative(param.getContext());

        // Always muted, unlike the interstitial, which follows the caller's volume setting.
        MediationAdSlot.Builder mediationBuilder = new MediationAdSlot.Builder()
                .setMuted(true)
                .setBidNotify(true);
        // Each event carries a code that is mapped back to a wrapper; if no wrapper matches, the
        // listener still gets the event with a null ad.
        MgCustomerNativeListener listener = new MgCustomerNativeListener() {
            @Override
            public void onAdShow(String code) {
                TtNativeExpressAd iAd = findNativeAdByCode(MediationNativeExpressAd.this, code);
                if (adListener != null) {
                    adListener.onAdShow(iAd);
                }
            }

            @Override
            public void onRenderFail(String code) {
                TtNativeExpressAd iAd = findNativeAdByCode(MediationNativeExpressAd.this, code);
                if (adListener != null) {
                    adListener.onRenderFail(iAd);
                }
            }

            @Override
            public void onRenderSuccess(String code) {
                TtNativeExpressAd iAd = findNativeAdByCode(MediationNativeExpressAd.this, code);
                if (adListener != null) {
                    adListener.onRenderSuccess(iAd);
                }
            }

            @Override
            public void onAdClicked(String code) {
                TtNativeExpressAd iAd = findNativeAdByCode(MediationNativeExpressAd.this, code);
                if (adListener != null) {
                    adListener.onAdClicked(iAd);
                }
            }
        };
        // Same extra keys as the interstitial, plus a render type value that marks this slot for
        // express rendering.
        mediationBuilder.setExtraObject("extra_key_ad_sdk_config", config);
        mediationBuilder.setExtraObject("extra_key_ad_lorvevia_ad_param", param);
        mediationBuilder.setExtraObject("extra_key_ad_lorvevia_ad_listneer", listener);
        mediationBuilder.setExtraObject("extra_key_ad_native_render_type", "native_express_render");
        if (backupConfig != null) {
            mediationBuilder.setExtraObject("extra_key_ad_wf_sdk_config", backupConfig);
        }
        // Requests a single ad, sized in pixels.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(key)
                .setAdCount(1)
                .setExpressViewAcceptedSize(AdSdkUtils.dpToPx(context, width), AdSdkUtils.dpToPx(context, height))
                .setMediationAdSlot(mediationBuilder.build())
                .build();

        // A timeout is reported to onLoadFailed as code -1 with the message "timeout".
        this.loadWithTimeout(config.getRequest_timeout(), new TimeoutCallback() {
            @Override
            public void onTimeout() {
                onLoadFailed(MediationNativeExpressAd.this, config, backupConfig, callback, -1, "timeout");
            }
        });
        AdSdkUtils.reportQuery(config.getSessionId(), "5", "1", "2", config.getPlanId(), "unknow", config.getAds_id(), new String[]{param.getScene()});

        //开始加载。
        mTTAdNative.loadFeedAd(adSlot, new TTAdNative.FeedAdListener() {

            @Override
            public void onError(int code, String message) {
                // Acts only if cancelTimeout() returns true; what happens to a reply after the
                // timeout therefore depends on that return value.
                if (cancelTimeout()) {
                    onLoadFailed(MediationNativeExpressAd.this, config, backupConfig, callback, code, message);
                }
            }

            @Override
            public void onFeedAdLoad(List<TTFeedAd> ads) {
                if (cancelTimeout()) {
                    AdLog.log("mg nativeexpress wf:list size:" + ads.size());
                    // A new list per load replaces the previous batch, so events from ads of an
                    // earlier load no longer resolve to a wrapper.
                    nativeAds = new ArrayList<>();
                    for (TTFeedAd ad : ads) {
                        nativeAds.add(new TtNativeExpressAd(config, backupConfig, param, ad, adListener));
                    }
                    // An SDK reply with zero ads is treated as a failure with code -1.
                    if (nativeAds.size() == 0) {
                        onLoadFailed(MediationNativeExpressAd.this, config, backupConfig, callback, -1, "list empty");
                        return;
                    }
                    AdLog.log("mg nativeexpress wf:onFeedAdLoad");
                    if (callback != null) {

                        List<LorveviaNativeExpressAd> list = nativeAds;
                        NativeExpressAdLoader loader = (NativeExpressAdLoader) callback;

                        // gmBidding decides whether this batch becomes the loader's cached ads.
                        boolean gmBidding;
                        String adnSource;
                        // 取第一条广告的来源，取不到时视为瀑布流
                        loop:
                        {
                            // Only the first wrapper with a non-null feed ad is examined, and a
                            // missing extra map gives a null source. The labeled break skips the
                            // default assignment after the try.
                            try {
                                if (list != null && list.size() != 0) {
                                    for (LorveviaNativeExpressAd ad : list) {
                                        if (ad != null && ad instanceof TtNativeExpressAd) {
                                            TTNativeAd ttNativeAd = ((TtNativeExpressAd) ad).ttFeedAd;
                                            if (ttNativeAd == null) {
                                                continue;
                                            }
                                            adnSource = ttNativeAd.getMediaExtraInfo() == null ? null : (String) ttNativeAd.getMediaExtraInfo().get("extra_key_adn_source");
                                            break loop;
                                        }
                                    }
                                }
                            } catch (Exception ignored) {
                            }
                            adnSource = "dd_waterfall";
                        }
                        // Any source other than "dd_waterfall", including null, counts as a
                        // bidding win; for example, a null source gives gmBidding true.
                        gmBidding = !"dd_waterfall".equals(adnSource);

                        if (gmBidding) {
                            AdLog.log("mg native onBiddingSuccess:gm获胜");
                            // Only a bidding win assigns cachedAds; on the waterfall branch the
                            // loader keeps whatever cachedAds it already held.
                            loader.cachedAds = list;
                        } else {
                            AdLog.log("mg native onBiddingSuccess:wf 获胜");
                            if (config != null) {
                                // The price is the backup config's eCPM when a backup exists, else
                                // the config's floor price. Both are turned into text by
                                // concatenation, so a null value becomes "null".
                                String price = "";
                                String originGroupId = "mock1";
                                if (backupConfig != null) {
                                    originGroupId = backupConfig.getAds_id();
                                }
                                if (backupConfig != null) {
                                    price = price + backupConfig.getEcpm();
                                } else {
                                    price = price + config.getFloor_price();
                                }

                                String sessionId = config.getSessionId();
                                String configId = config.getPlanId();
                                String groupId = config.getAds_id();
                                String wfGroupId = originGroupId;
                                String scene = loader.adParam != null ? loader.adParam.getScene() : "default";
                                // originGroupId fills two arguments: the code position and the
                                // waterfall group id.
                                AdSdkUtils.reportGroupView(sessionId, "", "", null, configId, originGroupId, groupId, wfGroupId, price, scene);
                            }
                        }

                        // Runs on both branches, so a non-empty load with a callback always wakes
                        // the loader.
                        loader.notifyCachedAds();

                    }
                }
            }
        });
    }

    @Override
    public boolean isAvailable() {
        // Availability is the SDK's static initialized flag, not anything about this loader.
        return CsjSdkHelper.initialized;
    }

    public MediationNativeExpressAd(Context context, AdSdkConfigModel config, AdSdkConfigModel backupConfig, LorveviaAdParam param, AdLoadCallback callback, NativeExpressAdListener nativeAdListener) {
        super(context, config, backupConfig, param, callback, nativeAdListener);
    }
}
