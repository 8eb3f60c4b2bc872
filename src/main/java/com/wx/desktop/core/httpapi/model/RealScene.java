/*
 * Models one scene with nullable counters and a list of RealTopic entries. getNonNullTopicList
 * gives callers a list they can iterate without null checks, dropping null elements and turning a
 * missing list into an empty one, while getTopicList returns the field as stored.
 */
package com.wx.desktop.core.httpapi.model;

import androidx.annotation.Keep;

import java.util.List;

import kotlin.collections.CollectionsKt;

@Keep
public final class RealScene {

    private Integer finishCount;


    private Integer sceneId;

    private List<RealTopic> topicList;

    private Integer triggerTreeMax;

    private Integer useCount;

    public final Integer getFinishCount() {
        return finishCount;
    }

    /**
     * When topicList is non-null this returns CollectionsKt.filterNotNull(topicList). If the field or that result is
     * null, it returns CollectionsKt.emptyList() instead.
     */
    public final List<RealTopic> getNonNullTopicList() {
        List list = topicList;
        if (topicList != null) {
            // filterNotNull copies the non-null elements into a new list, e.g. [t1, null, t2]
            // becomes [t1, t2]; later changes to topicList do not reach the returned copy.
            list = CollectionsKt.filterNotNull(topicList);
        } else {
            list = null;
        }

        List result;
        if (list == null) {
            // emptyList() is read-only, so callers must not add to the returned list.
            result = CollectionsKt.emptyList();
        } else {
            result = list;
        }

        return result;
    }


    public final Integer getSceneId() {
        return sceneId;
    }


    public final List<RealTopic> getTopicList() {
        return topicList;
    }


    public final Integer getTriggerTreeMax() {
        return triggerTreeMax;
    }


    public final Integer getUseCount() {
        return useCount;
    }

    public final void setFinishCount(Integer finishCount) {
        this.finishCount = finishCount;
    }

    public final void setSceneId(Integer sceneId) {
        this.sceneId = sceneId;
    }

    public final void setTopicList(List<RealTopic> topicList) {
        this.topicList = topicList;
    }

    public final void setTriggerTreeMax(Integer triggerTreeMax) {
        this.triggerTreeMax = triggerTreeMax;
    }

    public final void setUseCount(Integer useCount) {
        this.useCount = useCount;
    }

    @Override
    public String toString() {
        // Prints the raw topicList, so null elements show as null; each RealTopic prints through
        // its getters with 0 for missing values.
        return "RealScene(sceneId=" + sceneId + ", finishCount=" + finishCount + ", useCount=" + useCount + ", triggerTreeMax=" + triggerTreeMax + ", topicList=" + topicList + ")";
    }
}
