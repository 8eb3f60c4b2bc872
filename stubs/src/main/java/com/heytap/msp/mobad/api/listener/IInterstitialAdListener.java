// Stand-in for the OPPO ad SDK (com.heytap.msp.mobad), served by no registry: only the members the app calls; it answers its listeners on the main thread as the SDK would.
package com.heytap.msp.mobad.api.listener;

public interface IInterstitialAdListener {
    void onAdReady();
    void onAdShow();
    void onAdFailed(String msg);
    void onAdFailed(int code, String msg);
    void onAdClick();
    void onAdClose();
}
