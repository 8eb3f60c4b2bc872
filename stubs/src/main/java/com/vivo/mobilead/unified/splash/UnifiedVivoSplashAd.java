// Stand-in for the vivo ad SDK (com.vivo.mobilead), served by no registry: only the members the app calls; it answers its listeners on the main thread as the SDK would.
package com.vivo.mobilead.unified.splash;

import android.app.Activity;
import android.view.View;

import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.VivoAdBase;
import com.vivo.mobilead.unified.base.VivoAdError;

/** Loads a splash view; once the view is on screen it reports show, then time over. */
public class UnifiedVivoSplashAd extends VivoAdBase {
    private final Activity activity;
    private final UnifiedVivoSplashAdListener listener;

    public UnifiedVivoSplashAd(Activity activity, UnifiedVivoSplashAdListener listener, AdParams params) {
        super(params);
        this.activity = activity;
        this.listener = listener;
    }

    public void loadAd() {
        handler.post(() -> {
            if (destroyed) return;
            VivoAdError error = loadError();
            if (error != null) { listener.onAdFailed(error); return; }
            loaded = true;
            View view = new View(activity);
            view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override public void onViewAttachedToWindow(View v) {
                    handler.post(() -> { if (!destroyed) { listener.onAdShow(); listener.onAdTimeOver(); } });
                }
                @Override public void onViewDetachedFromWindow(View v) {}
            });
            listener.onAdReady(view);
        });
    }
}
