/*
 * Callbacks for a native ad's video, from ready through start, pause, resume, stop, completion and
 * error; each method gets the ad response string.
 */
package com.lorvevia.union.ad.adn.mg.adapter;

public interface MgCustomerNativeVideoListener {

    /**
     * 广告数据加载完毕
     */
    void onVideoReady(String adResponse);

    /**
     * 视频开始播放
     */
    void onVideoStart(String adResponse);

    /**
     * 广告视频停止播放
     */
    void onVideoStop(String adResponse);

    /**
     * 广告视频暂停播放
     */
    void onVideoPause(String adResponse);

    /**
     * 广告视频恢复播放
     */
    void onVideoResume(String adResponse);

    /**
     * 广告播放结束
     */
    void onVideoComplete(String adResponse);

    /**
     * 广告播放失败（错误）
     */
    void onVideoError(String adResponse);

}
