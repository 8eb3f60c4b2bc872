/*
 * A loaded splash ad, delivered through SplashAdListener.onADLoaded. It lets the caller free the
 * ad's resources.
 */
package com.lorvevia.union.ad.sdk.splash;

public interface LorveviaSplashAd {
    /**
     * 销毁广告资源
     */
    void onDestroy();
}
