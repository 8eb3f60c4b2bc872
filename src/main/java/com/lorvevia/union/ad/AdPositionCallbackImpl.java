/*
 * Bridges ad position results into a waterfall interstitial loader: a loaded model starts its
 * loadAd, and a failure becomes error 2 on its listener.
 */
package com.lorvevia.union.ad;

import com.lorvevia.union.ad.model.AdPositionModel;
import com.lorvevia.union.ad.sdk.interstitial.InterstitialAdListener;

public class AdPositionCallbackImpl implements AdPositionCallback {

    public final WaterfallInterstitialAd adLoader;

    public AdPositionCallbackImpl(WaterfallInterstitialAd adLoader) {
        this.adLoader = adLoader;
    }

    @Override
    public void onPositionLoaded(AdPositionModel model) {
        adLoader.loadAd(model);
    }

    @Override
    public void onPositionFailed(String message) {
        InterstitialAdListener adListener = adLoader.adListener;
        if (adListener != null) {
            // The incoming message is dropped in favour of a fixed text.
            adListener.onError(2, "广告位配置为空");
        }
    }
}
