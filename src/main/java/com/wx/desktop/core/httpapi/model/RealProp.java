/*
 * Holds a prop id and count as nullable Integers with plain getters and setters; each field stays
 * null until set.
 */
package com.wx.desktop.core.httpapi.model;

import androidx.annotation.Keep;

@Keep
public final class RealProp {

    private Integer propCount;


    private Integer propId;

    public final Integer getPropCount() {
        return propCount;
    }


    public final Integer getPropId() {
        return propId;
    }

    public final void setPropCount(Integer propCount) {
        this.propCount = propCount;
    }


    public final void setPropId(Integer propId) {
        this.propId = propId;
    }
}
