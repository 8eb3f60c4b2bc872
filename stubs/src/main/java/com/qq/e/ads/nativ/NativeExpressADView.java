// Stand-in for the Tencent GDT ad SDK (com.qq.e), served by no registry: only the members the app calls; it answers its listeners on the main thread as the SDK would.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.qq.e.comm.pi.IBidding;

import java.util.Map;

/** A template ad view: render reports render success; on screen it is exposed. */
public class NativeExpressADView extends FrameLayout implements IBidding {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final NativeExpressAD.NativeExpressADListener listener;
    private boolean exposed;

    NativeExpressADView(Context context, NativeExpressAD.NativeExpressADListener listener) {
        super(context);
        this.listener = listener;
    }

    public void render() {
        handler.post(() -> listener.onRenderSuccess(this));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (exposed) return;
        exposed = true;
        handler.post(() -> listener.onADExposure(this));
    }

    public void destroy() {}

    @Override public int getECPM() { return 100; }

    @Override public void sendWinNotification(Map<String, Object> map) {}

    @Override public void sendLossNotification(Map<String, Object> map) {}
}
