/*
 * Passes the position request's outcome to NativeExpressAdLoader: a loaded position starts its SDK
 * waterfall, and a failure reports error 2, the code loadAds uses for an empty configuration.
 */
package com.lorvevia.union.ad;

import com.lorvevia.union.ad.model.AdPositionModel;

public class NativeAdCallbackAdapter implements AdPositionCallback {
  public final NativeExpressAdLoader loader;

  public NativeAdCallbackAdapter(NativeExpressAdLoader loader) {
    this.loader = loader;
  }

  @Override
  public void onPositionLoaded(AdPositionModel result) {
    loader.loadAds(result);
  }

  @Override
  public void onPositionFailed(String adId) {
    if (loader.listener != null) {
      loader.listener.onError(2, "广告位配置为空");
    }
  }
}
