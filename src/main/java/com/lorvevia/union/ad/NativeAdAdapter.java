/*
 * Passes ad-position lookup results to an AdWaterfall: a loaded position goes to the waterfall's
 * loadPosition, and a failure reports error code 2 to the waterfall's native listener, if it has
 * one.
 */
package com.lorvevia.union.ad;

import com.lorvevia.union.ad.model.AdPositionModel;
import com.lorvevia.union.ad.sdk.unified.NativeUnifiedAdListener;

public class NativeAdAdapter implements AdPositionCallback {
    public final AdWaterfall holder;

    public NativeAdAdapter(AdWaterfall holder) {
        this.holder = holder;
    }

    @Override
    public void onPositionFailed(String errorMsg) {
        NativeUnifiedAdListener listener = holder.listener;
        if (listener != null) {
            listener.onError(2, "广告位配置为空");
        }
    }

    @Override
    public void onPositionLoaded(AdPositionModel lastPos) {
        holder.loadPosition(lastPos);
    }
}
