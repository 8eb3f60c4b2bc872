// Stand-in for the Tencent GDT ad SDK (com.qq.e), served by no registry: only the members the app calls; it answers its listeners on the main thread as the SDK would.
package com.qq.e.ads.splash;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.comm.GdtAdBase;
import com.qq.e.comm.util.AdError;

/** Fetches a splash; shown in a container, it adds its view, presents, ticks down and is dismissed. */
public class SplashAD extends GdtAdBase {
    private final Context context;
    private final SplashADListener listener;
    private final int fetchDelay;

    public SplashAD(Context context, String posId, SplashADListener listener, int fetchDelay) {
        super(posId);
        this.context = context;
        this.listener = listener;
        this.fetchDelay = fetchDelay;
    }

    public void fetchAdOnly() {
        handler.postDelayed(() -> {
            AdError error = loadError();
            if (error != null) { listener.onNoAD(error); return; }
            loaded = true;
            listener.onADLoaded(System.currentTimeMillis() + 30 * 60 * 1000L);
        }, LOAD_LATENCY_MS);
    }

    public void showAd(ViewGroup container) {
        handler.post(() -> {
            if (!isValid() || container == null) { listener.onNoAD(new AdError(4014, "ad not ready")); return; }
            shown = true;
            container.addView(new View(context));
            listener.onADPresent();
            listener.onADExposure();
            listener.onADTick(0L);
            listener.onADDismissed();
        });
    }
}
