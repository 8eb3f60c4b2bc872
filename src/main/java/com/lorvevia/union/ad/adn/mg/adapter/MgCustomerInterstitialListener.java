/*
 * Wraps an InterstitialAdEventListener: each event is passed on to the listener given to
 * setListener and is dropped while none is set. onBiddingWFWin works on the marker from the
 * constructor, which must be a WaterfallInterstitialAd. It shows that loader's loaded ad on its
 * activity when possible; otherwise the loader's event listener receives a render failure with
 * code 5.
 */
package com.lorvevia.union.ad.adn.mg.adapter;

import com.lorvevia.union.ad.AbstractInterstitialAd;
import com.lorvevia.union.ad.AdLog;
import com.lorvevia.union.ad.AdMarker;
import com.lorvevia.union.ad.AdSdkUtils;
import com.lorvevia.union.ad.WaterfallInterstitialAd;
import com.lorvevia.union.ad.sdk.interstitial.InterstitialAdEventListener;

public class MgCustomerInterstitialListener implements InterstitialAdEventListener {
    /**
     * Null until setListener is called; each forwarding method checks for null, so earlier events
     * are dropped.
     */
    private InterstitialAdEventListener listener;


    public MgCustomerInterstitialListener(AdMarker loadListener) {
        mLoadListener = loadListener;
    }

    public AdMarker mLoadListener;

    public void onBiddingWFWin() {
        if (mLoadListener != null) {
            // Throws ClassCastException unless the marker is a WaterfallInterstitialAd.
            WaterfallInterstitialAd loader = (WaterfallInterstitialAd) mLoadListener;
            AdLog.log("Interstitial onBiddingWFWin");
            AbstractInterstitialAd currentAd = loader.loadedAd;
            // show the waterfall winner if it is ready and the activity is still usable
            if (currentAd != null && currentAd.isReady() && !AdSdkUtils.isActivityUnavailable(loader.activity)) {
                loader.loadedAd.show(loader.activity);
            } else {
                InterstitialAdEventListener eventListener = loader.eventListener;
                if (eventListener != null) {
                    eventListener.onRenderFail(5, "");
                }
            }
        }

    }

    public void onAdClick() {
        if (listener != null) {
            this.listener.onAdClick();
        }
    }

    public void onAdClose() {
        if (listener != null) {
            this.listener.onAdClose();
        }
    }

    public void onAdShow() {
        if (listener != null) {
            this.listener.onAdShow();
        }
    }

    public void onRenderFail(int code, String message) {
        if (listener != null) {
            this.listener.onRenderFail(code, message);
        }
    }

    public void onSkippedVideo() {
        if (listener != null) {
            this.listener.onSkippedVideo();
        }
    }

    public void onVideoComplete() {
        if (listener != null) {
            this.listener.onVideoComplete();
        }
    }

    public void onVideoError() {
        if (listener != null) {
            this.listener.onVideoError();
        }
    }


    public void setListener(InterstitialAdEventListener listener) {
        this.listener = listener;
    }
}
