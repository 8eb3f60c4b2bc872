package com.wx.desktop.bathmos.data.cache;

/**
 * 资源加载过滤接口
 */
public interface AssetFilter {
    /**
     * 是否能接收这个类型资源
     *
     * @param url 资源url
     * @return true :接收， false 拒绝
     */
    boolean accept(String url);
}
