package com.lorvevia.union.ad;

import com.lorvevia.union.ad.model.AdPositionModel;

/**
 * Hands the splash position config, once fetched, to its waterfall session; a failed fetch ends
 * the session with code 2.
 */
public class SplashConfigCallback implements AdPositionCallback {
    public final SplashAdLoader loader;

    public SplashConfigCallback(SplashAdLoader loader) {
        this.loader = loader;
    }

    @Override
    public void onPositionLoaded(AdPositionModel model) {
        loader.loadPosition(model);
    }

    @Override
    public void onPositionFailed(String message) {
        loader.notifyFailure(2, "广告位配置为空");
    }
}
