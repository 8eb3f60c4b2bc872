// Stand-in for the Baidu ad SDK (com.baidu.mobads.sdk.api), served by no registry: only the members the app calls; it answers its listeners on the main thread as the SDK would.
package com.baidu.mobads.sdk.api;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/** Loads a splash; shown in a container, it adds its view and reports present, exposed, dismissed. */
public class SplashAd extends BaiduAdBase {
    private final Context context;
    private final SplashInteractionListener listener;
    private int bidFloor;

    public SplashAd(Context context, String adPlaceId, RequestParameters params, SplashInteractionListener listener) {
        super(adPlaceId);
        this.context = context;
        this.listener = listener;
    }

    public void setBidFloor(int floor) { bidFloor = floor; }

    public void load() {
        handler.post(() -> {
            if (destroyed) return;
            String error = loadError();
            if (error != null) { listener.onAdFailed(error); return; }
            ready = true;
            listener.onADLoaded();
            listener.onAdCacheSuccess();
        });
    }

    public void show(ViewGroup container) {
        handler.post(() -> {
            if (!isReady() || container == null) { listener.onAdFailed("ad not ready"); return; }
            container.addView(new View(context));
            listener.onAdPresent();
            listener.onAdExposed();
            listener.onAdDismissed();
        });
    }
}
