/*
 * Connects an ad-position lookup to a RewardVideoAdManager: a loaded position goes to
 * loadPosition, and a failure is reported to the manager's reward callback as error code 2.
 */
package com.lorvevia.union.ad;

import com.lorvevia.union.ad.model.AdPositionModel;
import com.lorvevia.union.ad.sdk.reward.RewardVideoAdListener;

public class AdPositionListener implements AdPositionCallback {
    public final RewardVideoAdManager loader;

    public AdPositionListener(RewardVideoAdManager loader) {
        this.loader = loader;
    }

    @Override
    public void onPositionLoaded(AdPositionModel adPositionModel) {
        loader.loadPosition(adPositionModel);
    }

    @Override
    public void onPositionFailed(String message) {
        // The callback may be unset; the incoming failure message is dropped in favour of a fixed
        // one.
        RewardVideoAdListener callback = loader.callback;
        if (callback != null) {
            callback.onError(2, "广告位配置为空");
        }
    }

}
