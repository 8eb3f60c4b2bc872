/*
 * Models one topic's completion record; every getter turns a null field into 0, so callers and
 * toString never see null here.
 */
package com.wx.desktop.core.httpapi.model;

import androidx.annotation.Keep;

@Keep
public final class RealTopic {

    /**
     * Starts at 0, but setFinishCount(null) can still store null, which getFinishCount then
     * reports as 0.
     */
    private Integer finishCount = 0;

    private Long finishTime;

    private Integer topicId;

    public final Integer getFinishCount() {
        Integer value = finishCount;


        if (finishCount == null) {
            value = 0;
        }

        return value;
    }


    /**
     * Example: after setFinishTime(null) this returns 0L, which cannot be told apart from a stored
     * 0.
     */
    public final Long getFinishTime() {
        Long value = finishTime;
        if (finishTime == null) {
            value = 0L;
        }

        return value;
    }


    public final Integer getTopicId() {
        Integer value = topicId;
        if (topicId == null) {
            value = 0;
        }

        return value;
    }

    public final void setFinishCount(Integer finishCount) {
        this.finishCount = finishCount;
    }

    public final void setFinishTime(Long finishTime) {
        this.finishTime = finishTime;
    }

    public final void setTopicId(Integer topicId) {
        this.topicId = topicId;
    }

    @Override
    public String toString() {
        return "RealTopic(topicId=" + getTopicId() + ", finishCount=" + getFinishCount() + ", finishTime=" + getFinishTime() + ")";
    }
}
