// Stand-in for the OPPO ad SDK (com.heytap.msp.mobad), served by no registry: only the members the app calls; it answers its listeners on the main thread as the SDK would.
package com.heytap.msp.mobad.api.ad;

import android.app.Activity;
import android.content.Context;

import com.heytap.msp.mobad.api.listener.IHotSplashListener;
import com.heytap.msp.mobad.api.params.SplashAdParams;

/** Loads at construction, as the SDK does; shown, it reports show and then dismissed. */
public class HotSplashAd extends MobAdBase {
    private final IHotSplashListener listener;

    public HotSplashAd(Context context, String posId, IHotSplashListener listener, SplashAdParams params) {
        super(posId);
        this.listener = listener;
        handler.post(() -> {
            if (destroyed) return;
            String error = loadError();
            if (error != null) { listener.onAdFailed(-1, error); return; }
            ready = true;
            listener.onAdReady();
        });
    }

    public void showAd(Activity activity) {
        handler.post(() -> {
            if (!isReady()) { listener.onAdFailed(-1, "ad not ready"); return; }
            listener.onAdShow("");
            listener.onAdDismissed();
        });
    }
}
