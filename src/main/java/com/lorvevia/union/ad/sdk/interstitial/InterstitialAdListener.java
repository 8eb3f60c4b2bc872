/*
 * Receives the loaded interstitial ad, or an error code and message.
 */
package com.lorvevia.union.ad.sdk.interstitial;

public interface InterstitialAdListener {
    void onInterstitialAdLoad(LorveviaInterstitialAd lorveviaInterstitialAd);

    void onError(int code, String message);
}
