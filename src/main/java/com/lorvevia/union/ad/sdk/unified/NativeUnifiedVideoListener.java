/*
 * Playback state callbacks for a self-rendered video ad. Each one passes the ad, so one listener
 * can serve several ads.
 */
package com.lorvevia.union.ad.sdk.unified;

public interface NativeUnifiedVideoListener {
    //视频播放回调
    void onVideoReady(LorveviaNativeUnifiedAd ad);

    void onVideoStart(LorveviaNativeUnifiedAd ad);

    void onVideoPause(LorveviaNativeUnifiedAd ad);

    void onVideoStop(LorveviaNativeUnifiedAd ad);

    void onVideoResume(LorveviaNativeUnifiedAd ad);

    void onVideoError(LorveviaNativeUnifiedAd ad);

    void onVideoComplete(LorveviaNativeUnifiedAd ad);
}
