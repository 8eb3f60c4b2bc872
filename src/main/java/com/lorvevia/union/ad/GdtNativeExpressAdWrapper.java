/*
 * Adapts one SDK template view to the app's native express ad interface. It exposes the view,
 * starts its render, and destroys it. When the view is gone, the failure goes to the listener.
 */
package com.lorvevia.union.ad;

import android.view.View;

import com.lorvevia.union.ad.sdk.feed.LorveviaNativeExpressAd;
import com.lorvevia.union.ad.sdk.feed.NativeExpressAdListener;
import com.qq.e.ads.nativ.NativeExpressADView;

public class GdtNativeExpressAdWrapper implements LorveviaNativeExpressAd {

    public NativeExpressADView nativeExpressView;
    public NativeExpressAdListener listener;

    public GdtNativeExpressAdWrapper(NativeExpressADView nativeExpressADView, NativeExpressAdListener listener) {
        this.nativeExpressView = nativeExpressADView;
        this.listener = listener;
    }

    @Override
    public View getNativeExpressView() {
        return nativeExpressView;
    }

    @Override
    public void render() {
        // After destroy, or when built with a null view, render reports a render failure to the
        // listener instead of doing nothing.
        if (nativeExpressView != null) {
            AdLog.log("gdt nativeexpress wf:开始 render");
            nativeExpressView.render();
        } else {
            if (listener != null) {
                AdLog.log("gdt nativeexpress wf:onRenderFail");
                listener.onRenderFail(this);
            }
        }
    }

    @Override
    public void destroy() {
        try {
            // The view is cleared after destroy, so later destroy calls do nothing and render
            // reports failure. Exceptions from destroy are swallowed.
            if (nativeExpressView != null) {
                nativeExpressView.destroy();
                nativeExpressView = null;
            }
        } catch (Exception e) {
            // ignore
        }
    }
}
