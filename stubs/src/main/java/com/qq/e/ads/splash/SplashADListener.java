// Stand-in for the Tencent GDT ad SDK (com.qq.e), served by no registry: only the members the app calls; it answers its listeners on the main thread as the SDK would.
package com.qq.e.ads.splash;

import com.qq.e.comm.util.AdError;

public interface SplashADListener {
    void onADDismissed();
    void onNoAD(AdError error);
    void onADPresent();
    void onADClicked();
    void onADTick(long millisUntilFinished);
    void onADExposure();
    void onADLoaded(long expireTimestamp);
}
