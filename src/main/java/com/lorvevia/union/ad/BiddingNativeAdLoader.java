/*
 * Passes bid outcomes from the mediation SDK to subclass hooks. receiveBidResult lets the
 * superclass record the result first, then calls bidWinNotify on a win, or maps the loss reason
 * through getAdnLoseReason before calling bidLoseNotify.
 */
package com.lorvevia.union.ad;

import com.bytedance.sdk.openadsdk.mediation.bridge.custom.native_ad.MediationCustomNativeLoader;

import java.util.Map;

public abstract class BiddingNativeAdLoader extends MediationCustomNativeLoader {
    public boolean isBidding() {
        // Only bidding type 1 counts as bidding; every other value gives false.
        return getBiddingType() == 1;
    }
    
    public abstract void bidLoseNotify(final double price, final int lossReason, final Map<String, Object> extras);
    
    public abstract void bidWinNotify(final double price, final Map<String, Object> extras);
    
    public abstract int getAdnLoseReason(final int loseReason);
    
    @Override
    public void receiveBidResult(boolean isWin, double winnerPrice, int loseReason, Map<String, Object> extraInfo) {
        super.receiveBidResult(isWin, winnerPrice, loseReason, extraInfo);
        if (isWin) {
            bidWinNotify(winnerPrice, extraInfo);
        } else {
            int adnLoseReason = getAdnLoseReason(loseReason);
            bidLoseNotify(winnerPrice, adnLoseReason, extraInfo);
        }
    }
}
