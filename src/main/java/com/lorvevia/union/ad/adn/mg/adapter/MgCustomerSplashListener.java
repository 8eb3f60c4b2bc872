/*
 * Routes splash events in two groups. Load-state events go to the SplashAdCallback, which must be
 * a SplashAdLoader. Display events go to the SplashAdListener. Both references are set only in the
 * constructor, and when either is null its group of events is ignored.
 */
package com.lorvevia.union.ad.adn.mg.adapter;

import com.lorvevia.union.ad.SplashAdCallback;
import com.lorvevia.union.ad.SplashAdLoader;
import com.lorvevia.union.ad.sdk.splash.SplashAdListener;

public class MgCustomerSplashListener {
    private SplashAdCallback mSplashLoadListener;
    private SplashAdListener mSplashAdListener;

    public MgCustomerSplashListener(SplashAdCallback splashLoadListener, SplashAdListener splashAdListener) {
        mSplashLoadListener = splashLoadListener;
        mSplashAdListener = splashAdListener;
    }

    public void onBiddingLoaded() {
        if (mSplashLoadListener != null) {
            ((SplashAdLoader) mSplashLoadListener).notifyAdLoaded();
        }
    }

    /**
     * The show failure reaches the loader as failure code 9 with an empty message.
     */
    public void onShowFail() {
        if (mSplashLoadListener != null) {
            ((SplashAdLoader) mSplashLoadListener).notifyFailure(9, "");
        }
    }


    public void onBiddingWFWin() {
        if (mSplashLoadListener != null) {
            ((SplashAdLoader) mSplashLoadListener).resume();
        }
    }

    /**
     * The win code and price are not used; this resumes the loader exactly as onBiddingWFWin does.
     */
    public void onBiddingShowFail(int winCode, String winPrice) {
        if (mSplashLoadListener != null) {
            ((SplashAdLoader) mSplashLoadListener).resume();
        }
    }

    public void onAdShow() {
        if (mSplashAdListener != null) {
            mSplashAdListener.onAdShow();
        }

    }

    public void onAdClick() {
        if (mSplashAdListener != null) {
            mSplashAdListener.onAdClick();
        }
    }

    public void onAdClose() {
        if (mSplashAdListener != null) {
            mSplashAdListener.onAdClose();
        }
    }

}
