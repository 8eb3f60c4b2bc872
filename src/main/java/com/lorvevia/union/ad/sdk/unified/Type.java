/*
 * Integer codes returned by LorveviaNativeUnifiedAd.getInteractionType and getMaterialType. In
 * both groups, 0 means the kind is unknown.
 */
package com.lorvevia.union.ad.sdk.unified;

public interface Type {

    interface Interaction {
        //
        // 广告响应操作类型
        //   1：应用下载类广告
        // 　2：网页链接类广告
        int UNKNOWN = 0;
        int DOWNLOAD = 1;
        int H5 = 2;
    }

    interface Material {
        //
        // 广告素材类型
        //   1：视频
        //   2：单张图片
        //　  3：组图
        int UNKNOWN = 0;
        int VIDEO = 1;
        int SINGLE_IMG = 2;
        int GROUP_IMG = 3;
    }
}
