/*
 * Receives ad position results: a loaded model, or a failure message.
 */
package com.lorvevia.union.ad;

import com.lorvevia.union.ad.model.AdPositionModel;

/**
 * 用于广告位加载完成回调
 */
public interface AdPositionCallback {
    void onPositionLoaded(AdPositionModel model);

    void onPositionFailed(String message);
}
