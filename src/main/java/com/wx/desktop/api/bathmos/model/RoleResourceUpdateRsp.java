/*
 * Carries a multi-resource flag and a list of update details, and renders both as text.
 */
package com.wx.desktop.api.bathmos.model;

import androidx.annotation.Keep;

import java.util.List;

import kotlin.collections.CollectionsKt;

@Keep
public final class RoleResourceUpdateRsp {
    private boolean isMultRes1;
    private List<ResUpdateDetail> resList;

    public RoleResourceUpdateRsp() {
    }

    public final List<ResUpdateDetail> getResList() {
        return this.resList;
    }

    public final boolean isMultRes1() {
        return this.isMultRes1;
    }

    public final void setMultRes1(boolean isMultRes1) {
        this.isMultRes1 = isMultRes1;
    }

    public final void setResList(List<ResUpdateDetail> resList) {
        this.resList = resList;
    }

    @Override
    public String toString() {
        // joinToString uses ',' with no prefix, postfix or limit, and each element's own toString,
        // so two details print as 'resList=A,B'. A null list prints 'null', and an empty one
        // prints nothing.
        return "RoleResourceUpdateRsp(isMultRes1=" + this.isMultRes1 + ", resList="
                + (this.resList != null ? CollectionsKt.joinToString(this.resList, ",", "", "", -1, "...", null) : null)
                + ')';
    }
}
