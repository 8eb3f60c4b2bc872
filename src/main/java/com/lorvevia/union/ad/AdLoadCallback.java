/*
 * Lets a loader either hand control to the next ad source or deliver its loaded express ads with
 * their config.
 */
package com.lorvevia.union.ad;

import com.lorvevia.union.ad.model.AdSdkConfigModel;
import com.lorvevia.union.ad.sdk.feed.LorveviaNativeExpressAd;

import java.util.List;

public interface AdLoadCallback {
    void continueLoading();

    void onAdsLoaded(AdSdkConfigModel config, List<LorveviaNativeExpressAd> ads);
}
