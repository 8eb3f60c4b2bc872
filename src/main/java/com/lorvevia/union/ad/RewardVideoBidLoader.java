/*
 * A base class for custom reward video loaders in the SDK's mediation bridge. It splits the bid
 * result into a win hook and a loss hook, converting the loss reason through getAdnLoseReason
 * first.
 */
package com.lorvevia.union.ad;

import com.bytedance.sdk.openadsdk.mediation.bridge.custom.reward.MediationCustomRewardVideoLoader;

import java.util.Map;

public abstract class RewardVideoBidLoader extends MediationCustomRewardVideoLoader {

    public abstract void bidWinNotify(double price, Map<String, Object> extras);

    public abstract void bidLoseNotify(double price, int lossReason, Map<String, Object> extras);

    public abstract int getAdnLoseReason(int adLoseType);

    public boolean isBidding() {
        // True only when the bidding type reported by the base class is 1.
        return getBiddingType() == 1;
    }

    @Override
    public void receiveBidResult(boolean isWin, double winPrice, int loseReason, Map<String, Object> extra) {
        // The base class handles the result first, and then the matching hook runs.
        super.receiveBidResult(isWin, winPrice, loseReason, extra);
        if (isWin) {
            bidWinNotify(winPrice, extra);
        } else {
            bidLoseNotify(winPrice, getAdnLoseReason(loseReason), extra);
        }
    }
}
