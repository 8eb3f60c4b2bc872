// Stand-in for the Tencent GDT ad SDK (com.qq.e), served by no registry: only the members the app calls; it answers its listeners on the main thread as the SDK would.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.comm.GdtAdBase;
import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

/** Loads template ads: a started SDK and a position id fill the asked count. */
public class NativeExpressAD {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Context context;
    private final ADSize size;
    private final String posId;
    private final NativeExpressADListener listener;
    private VideoOption videoOption;

    public NativeExpressAD(Context context, ADSize size, String posId, NativeExpressADListener listener) {
        this.context = context;
        this.size = size;
        this.posId = posId;
        this.listener = listener;
    }

    public void setVideoOption(VideoOption option) { this.videoOption = option; }

    public void loadAD(int count) {
        handler.postDelayed(() -> {
            if (!GDTAdSdk.isStarted()) { listener.onNoAD(new AdError(2003, "sdk not started")); return; }
            if (posId == null || posId.isEmpty()) { listener.onNoAD(new AdError(4001, "posId is empty")); return; }
            List<NativeExpressADView> views = new ArrayList<>();
            for (int i = 0; i < Math.max(1, count); i++) views.add(new NativeExpressADView(context, listener));
            listener.onADLoaded(views);
        }, GdtAdBase.LOAD_LATENCY_MS);
    }

    public interface NativeExpressADListener {
        void onNoAD(AdError error);
        void onADLoaded(List<NativeExpressADView> views);
        void onRenderFail(NativeExpressADView view);
        void onRenderSuccess(NativeExpressADView view);
        void onADExposure(NativeExpressADView view);
        void onADClicked(NativeExpressADView view);
        void onADClosed(NativeExpressADView view);
        void onADLeftApplication(NativeExpressADView view);
    }
}
