// Stand-in for the Kuaishou ad SDK (com.kwad.sdk.api), served by no registry: only the members the app calls; it answers its listeners on the main thread as the SDK would.
package com.kwad.sdk.api;

import android.content.Context;
import android.view.View;

/** A template feed ad: render gives its view; on screen it reports show. */
public class KsFeedAd extends KsAdBase {
    private AdInteractionListener listener;

    KsFeedAd(long posId) { super(posId); }

    public void setAdInteractionListener(AdInteractionListener listener) { this.listener = listener; }

    public View getFeedView(Context context) {
        View view = new View(context);
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override public void onViewAttachedToWindow(View v) {
                if (shown) return;
                shown = true;
                handler.post(() -> { if (listener != null) listener.onAdShow(); });
            }
            @Override public void onViewDetachedFromWindow(View v) {}
        });
        return view;
    }

    public void render(AdRenderListener renderListener) {
        handler.post(() -> renderListener.onAdRenderSuccess(null));
    }

    public interface AdInteractionListener {
        void onAdClicked();
        void onAdShow();
        void onDislikeClicked();
        void onDownloadTipsDialogShow();
        void onDownloadTipsDialogDismiss();
    }

    public interface AdRenderListener {
        void onAdRenderSuccess(View view);
        void onAdRenderFailed(int code, String msg);
    }
}
