/*
 * A handle to a loaded interstitial ad. It can be checked for validity, given an event listener,
 * shown in an Activity and destroyed.
 */
package com.lorvevia.union.ad.sdk.interstitial;

import android.app.Activity;

public interface LorveviaInterstitialAd {

    void showInterstitialAd(Activity activity);

    void onDestroy();

    boolean isValid();

    void setInterstitialAdInteractionListener(InterstitialAdEventListener interstitialAdEventListener);
}
