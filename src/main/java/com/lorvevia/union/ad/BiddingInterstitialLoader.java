/*
 * Interstitial loader base for the mediation custom-adapter API that turns each bid result into a
 * win or a lose notification for subclasses.
 */
package com.lorvevia.union.ad;

import com.bytedance.sdk.openadsdk.mediation.bridge.custom.interstitial.MediationCustomInterstitialLoader;

import java.util.Map;

public abstract class BiddingInterstitialLoader extends MediationCustomInterstitialLoader {

    public boolean isBidding() {
        return getBiddingType() == 1;
    }

    @Override
    public void receiveBidResult(boolean success, double winnerPrice, int loseReason, Map<String, Object> ext) {
        // The base class handles the result before the subclass is notified.
        super.receiveBidResult(success, winnerPrice, loseReason, ext);
        if (success) {
            bidWinNotify(winnerPrice, ext);
        } else {
            // The raw loss reason is first mapped to the network's own code by getAdnLoseReason.
            bidLoseNotify(winnerPrice, getAdnLoseReason(loseReason), ext);
        }
    }

    public abstract int getAdnLoseReason(int loseReason);

    public abstract void bidWinNotify(double winnerPrice, Map<String, Object> ext);

    public abstract void bidLoseNotify(double winnerPrice, int loseReason, Map<String, Object> ext);

}
