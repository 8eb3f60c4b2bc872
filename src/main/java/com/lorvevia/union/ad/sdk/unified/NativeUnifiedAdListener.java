/*
 * Loading delivers a list of self-rendered ads. The later callbacks pass back the specific ad they
 * concern, so one listener can track several ads.
 */
package com.lorvevia.union.ad.sdk.unified;

import java.util.List;

public interface NativeUnifiedAdListener {

    /**
     * 广告加载成功
     * 需要具体渲染的话需要额外调用 {@link LorveviaNativeUnifiedAd#bindView} 绑定自定义渲染视图
     */
    void onAdLoad(List<LorveviaNativeUnifiedAd> ads);

    /**
     * 广告加载失败的回调
     */
    void onError(int code, String message);

    /**
     * 广告展示
     */
    void onAdShow(LorveviaNativeUnifiedAd lorveviaNativeUnifiedAd);

    /**
     * 广告被点击
     */
    void onAdClicked(LorveviaNativeUnifiedAd lorveviaNativeUnifiedAd);

    /**
     * 广告渲染失败
     */
    void onRenderFail(LorveviaNativeUnifiedAd ad);
}
