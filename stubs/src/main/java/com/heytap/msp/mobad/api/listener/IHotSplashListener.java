// Stand-in for the OPPO ad SDK (com.heytap.msp.mobad), served by no registry: only the members the app calls; it answers its listeners on the main thread as the SDK would.
package com.heytap.msp.mobad.api.listener;

public interface IHotSplashListener {
    void onAdReady();
    void onAdShow(String transportData);
    void onAdFailed(int code, String msg);
    void onAdClick();
    void onAdDismissed();
}
