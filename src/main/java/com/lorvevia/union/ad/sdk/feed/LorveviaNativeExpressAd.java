package com.lorvevia.union.ad.sdk.feed;

import android.view.View;

/**
 * @Description:  模板信息流广告承载类
 */
public interface LorveviaNativeExpressAd {

    /**
     * SDK 提供模板广告样式承载view
     */
    View getNativeExpressView();

    /**
     * 广告样式渲染展示
     */
    void render();

    /**
     * 广告销毁 用户可以根据实际需要在合适的时机调用销毁广告资源
     */
    void destroy();
}
