/*
 * The same bid-result routing as the reward video base class, here for custom splash loaders, plus
 * a request timeout taken from the subclass's config model.
 */
package com.lorvevia.union.ad;

import com.bytedance.sdk.openadsdk.mediation.bridge.custom.splash.MediationCustomSplashLoader;
import com.lorvevia.union.ad.model.AdSdkConfigModel;

import java.util.Map;

public abstract class SplashBidLoader extends MediationCustomSplashLoader {
    private final int DEFAULT_TIMEOUT = 3000;

    public abstract AdSdkConfigModel getAdSdkConfigModel();

    public long getTimeOut() {
        AdSdkConfigModel configModel = getAdSdkConfigModel();
        // A missing config, or a timeout of 0 or less, falls back to 3000. For example, a
        // configured 5000 is returned unchanged, while -1 gives 3000.
        return configModel != null && configModel.getRequest_timeout() > 0 ? configModel.getRequest_timeout() : DEFAULT_TIMEOUT;
    }

    public abstract void bidWinNotify(double price, Map<String, Object> extras);

    public abstract void bidLoseNotify(double price, int lossReason, Map<String, Object> extras);

    public abstract int getAdnLoseReason(int adLoseType);

    public boolean isBidding() {
        return getBiddingType() == 1;
    }

    @Override
    public void receiveBidResult(boolean isWin, double winPrice, int loseReason, Map<String, Object> extra) {
        // The base class handles the result first. On a loss, the mediation loss reason is
        // converted before bidLoseNotify receives it.
        super.receiveBidResult(isWin, winPrice, loseReason, extra);
        if (isWin) {
            bidWinNotify(winPrice, extra);
        } else {
            bidLoseNotify(winPrice, getAdnLoseReason(loseReason), extra);
        }
    }
}
