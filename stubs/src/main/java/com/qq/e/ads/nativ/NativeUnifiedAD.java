// Stand-in for the Tencent GDT ad SDK (com.qq.e), served by no registry: only the members the app calls; it answers its listeners on the main thread as the SDK would.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qq.e.comm.GdtAdBase;
import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

/** Loads self-rendered ads: a started SDK and a position id fill the asked count. */
public class NativeUnifiedAD {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String posId;
    private final NativeADUnifiedListener listener;
    private int minVideoDuration;
    private int maxVideoDuration;

    public NativeUnifiedAD(Context context, String posId, NativeADUnifiedListener listener) {
        this.posId = posId;
        this.listener = listener;
    }

    public void setMinVideoDuration(int seconds) { minVideoDuration = seconds; }

    public void setMaxVideoDuration(int seconds) { maxVideoDuration = seconds; }

    public void loadData(int count) {
        handler.postDelayed(() -> {
            if (!GDTAdSdk.isStarted()) { listener.onNoAD(new AdError(2003, "sdk not started")); return; }
            if (posId == null || posId.isEmpty()) { listener.onNoAD(new AdError(4001, "posId is empty")); return; }
            List<NativeUnifiedADData> ads = new ArrayList<>();
            for (int i = 0; i < Math.max(1, count); i++) ads.add(new NativeUnifiedADData(posId));
            listener.onADLoaded(ads);
        }, GdtAdBase.LOAD_LATENCY_MS);
    }
}
