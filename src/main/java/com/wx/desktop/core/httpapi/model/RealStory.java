/*
 * Models one story: a booking time, counters and a list of RealScene entries, forming the top of
 * the story, scene and topic tree. getNonNullRealSceneList filters only the scene level; topics
 * inside each scene still need RealScene.getNonNullTopicList. Fields are nullable, and the other
 * getters return them as stored.
 */
package com.wx.desktop.core.httpapi.model;

import androidx.annotation.Keep;

import java.util.List;

import kotlin.collections.CollectionsKt;

@Keep
public final class RealStory {

    /**
     * bookTime has no default and getBookTime can return null, unlike RealTopic's getters that
     * substitute 0.
     */
    private Long bookTime;


    private Integer finishCount;

    private List<RealScene> realSceneList;


    private Integer storyId;

    private Integer useCount;

    public final Long getBookTime() {
        return bookTime;
    }


    public final Integer getFinishCount() {
        return finishCount;
    }

    /**
     * When realSceneList is set this returns CollectionsKt.filterNotNull(realSceneList). A null field or a null result
     * falls back to CollectionsKt.emptyList(), and both null checks lead to that same fallback.
     */
    public final List<RealScene> getNonNullRealSceneList() {
        List list = realSceneList;
        if (realSceneList != null) {
            // filterNotNull copies the non-null scenes into a new list, e.g. [s1, null] becomes
            // [s1].
            list = CollectionsKt.filterNotNull(realSceneList);
            if (list == null) {
                list = CollectionsKt.emptyList();
            }
        } else {
            list = null;
        }

        List result;
        if (list == null) {
            // As in RealScene, the empty fallback is read-only, so callers must not add to the
            // result.
            result = CollectionsKt.emptyList();
        } else {
            result = list;
        }

        return result;

    }


    public final List<RealScene> getRealSceneList() {
        return realSceneList;
    }


    public final Integer getStoryId() {
        return storyId;
    }


    public final Integer getUseCount() {
        return useCount;
    }

    public final void setBookTime(Long bookTime) {
        this.bookTime = bookTime;
    }

    public final void setFinishCount(Integer finishCount) {
        this.finishCount = finishCount;
    }

    public final void setRealSceneList(List<RealScene> realSceneList) {
        this.realSceneList = realSceneList;
    }

    public final void setStoryId(Integer storyId) {
        this.storyId = storyId;
    }

    public final void setUseCount(Integer useCount) {
        this.useCount = useCount;
    }

    @Override
    public String toString() {
        return "RealStory(storyId=" + storyId + ", finishCount=" + finishCount + ", useCount=" + useCount + ", bookTime=" + bookTime + ", realSceneList=" + realSceneList + ")";
    }
}
