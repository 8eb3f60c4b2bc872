/*
 * Holds show state returned by the server: the server time and the sign and end timestamps in
 * milliseconds, story and scene IDs, affection values, and lists of props and stories. Every field
 * is a boxed type, so any of them may be null, and the plain getters return them unchanged. The
 * two non-null list getters remove null entries and turn a null field into an empty list, so
 * callers can iterate without checks.
 */
package com.wx.desktop.core.httpapi.response;

import androidx.annotation.Keep;

import com.wx.desktop.core.httpapi.model.RealProp;
import com.wx.desktop.core.httpapi.model.RealStory;

import java.util.List;

import kotlin.collections.CollectionsKt;

/**
 * 拟声信息
 */
@Keep
public final class RealShowData {

    // 服务器当前时间戳。单位:毫秒
    private Long serverTime;

    // 拟声签名的有效期结束时间戳，单位：毫秒，此字段一次拟声到下一次拟声均相同。
    private Long signOverTime;

    // 拟声结束时间戳，单位：毫秒
    private Long delayOverTime;

    // 当前拟声ID
    private Integer storyId;

    // 当前场景ID
    private Integer sceneId;

    // 亲密度
    private Integer loveCount;

    // 最大亲密等级等级
    private Integer loveLevel;

    // 道具集合
    private List<RealProp> realPropList;

    // 剧情ID集合
    private List<RealStory> realStoryList;

    public final Long getDelayOverTime() {
        return delayOverTime;
    }

    public final Integer getLoveCount() {
        return loveCount;
    }

    public final Integer getLoveLevel() {
        return loveLevel;
    }

    /**
     * Drops null elements with filterNotNull, which builds a new list; a null field yields an
     * empty list, so [p1, null, p2] gives [p1, p2].
     */
    public final List<RealProp> getNoNullRealPropList() {
        List<RealProp> realPropList = this.realPropList;
        List<RealProp> list = realPropList != null ? CollectionsKt.filterNotNull(realPropList) : null;
        return list != null ? list : CollectionsKt.emptyList();
    }

    /**
     * Works like the prop getter: a null field gives an empty list and null entries are removed,
     * so [s1, null] gives [s1].
     */
    public final List<RealStory> getNonNullRealStoryList() {
        List<RealStory> realStoryList = this.realStoryList;
        List<RealStory> list = realStoryList != null ? CollectionsKt.filterNotNull(realStoryList) : null;
        return list != null ? list : CollectionsKt.emptyList();
    }

    /**
     * Returns the raw field, which may be null or hold null entries; getNoNullRealPropList avoids
     * both.
     */
    public final List<RealProp> getRealPropList() {
        return realPropList;
    }

    /**
     * Raw field, possibly null or holding nulls.
     */
    public final List<RealStory> getRealStoryList() {
        return realStoryList;
    }

    public final Integer getSceneId() {
        return sceneId;
    }

    public final Long getServerTime() {
        return serverTime;
    }

    public final Long getSignOverTime() {
        return signOverTime;
    }

    public final Integer getStoryId() {
        return storyId;
    }

    public final void setDelayOverTime(Long delayOverTime) {
        this.delayOverTime = delayOverTime;
    }

    public final void setLoveCount(Integer loveCount) {
        this.loveCount = loveCount;
    }

    public final void setLoveLevel(Integer loveLevel) {
        this.loveLevel = loveLevel;
    }

    public final void setRealPropList(List<RealProp> realPropList) {
        this.realPropList = realPropList;
    }

    public final void setRealStoryList(List<RealStory> realStoryList) {
        this.realStoryList = realStoryList;
    }

    public final void setSceneId(Integer sceneId) {
        this.sceneId = sceneId;
    }

    public final void setServerTime(Long serverTime) {
        this.serverTime = serverTime;
    }

    public final void setSignOverTime(Long signOverTime) {
        this.signOverTime = signOverTime;
    }

    public final void setStoryId(Integer storyId) {
        this.storyId = storyId;
    }

    /**
     * Prints the raw lists, including any null entries.
     */
    @Override
    public String toString() {
        return "RealShowData(serverTime=" + serverTime
            + ", signOverTime=" + signOverTime
            + ", delayOverTime=" + delayOverTime
            + ", storyId=" + storyId
            + ", sceneId=" + sceneId
            + ", loveCount=" + loveCount
            + ", loveLevel=" + loveLevel
            + ", realPropList=" + realPropList
            + ", realStoryList=" + realStoryList
            + ')';
    }
}
