package com.lorvevia.union.ad.sdk.feed;

import java.util.List;

/**
 * Load delivers a list. The per-ad callbacks pass back the LorveviaNativeExpressAd they concern, so
 * one listener can track several ads.
 */
public interface NativeExpressAdListener {
    /**
     * 广告加载成功的回调
     *
     * @param ads 返回的模板广告集合
     */
    void onNativeExpressAdLoad(List<LorveviaNativeExpressAd> ads);

    /**
     * 广告加载失败的回调
     */
    void onError(int code, String message);

    /**
     * 广告展示
     */
    void onAdShow(LorveviaNativeExpressAd lorveviaNativeExpressAd);

    /**
     * 广告被点击
     */
    void onAdClicked(LorveviaNativeExpressAd lorveviaNativeExpressAd);

    /**
     * 广告渲染成功
     */
    void onRenderSuccess(LorveviaNativeExpressAd lorveviaNativeExpressAd);

    /**
     * 广告渲染失败
     */
    void onRenderFail(LorveviaNativeExpressAd lorveviaNativeExpressAd);
}
