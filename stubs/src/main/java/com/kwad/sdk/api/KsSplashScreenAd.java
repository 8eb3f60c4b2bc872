// Stand-in for the Kuaishou ad SDK (com.kwad.sdk.api), served by no registry: only the members the app calls; it answers its listeners on the main thread as the SDK would.
package com.kwad.sdk.api;

import android.content.Context;
import android.view.View;

/** Its view, once on screen, reports show start and then show end. */
public class KsSplashScreenAd extends KsAdBase {
    KsSplashScreenAd(long posId) { super(posId); }

    public boolean isAdEnable() { return !shown; }

    public View getView(Context context, SplashScreenAdInteractionListener listener) {
        View view = new View(context);
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override public void onViewAttachedToWindow(View v) {
                if (shown) return;
                shown = true;
                handler.post(() -> { listener.onAdShowStart(); listener.onAdShowEnd(); });
            }
            @Override public void onViewDetachedFromWindow(View v) {}
        });
        return view;
    }

    public interface SplashScreenAdInteractionListener {
        void onAdClicked();
        void onAdShowError(int code, String msg);
        void onAdShowEnd();
        void onAdShowStart();
        void onSkippedAd();
        void onDownloadTipsDialogShow();
        void onDownloadTipsDialogDismiss();
        void onDownloadTipsDialogCancel();
    }
}
