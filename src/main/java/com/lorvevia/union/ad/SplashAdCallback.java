package com.lorvevia.union.ad;

import com.lorvevia.union.ad.model.AdSdkConfigModel;

/**
 * How a splash network loader reports back to the waterfall session that started it.
 */
public interface SplashAdCallback {
    void onLoaderSuccess(AdSdkConfigModel model, BaseSplashAd adLoader);

    void notifyAdLoaded();

    void onLoaderFail();
}
