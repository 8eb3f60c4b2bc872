/*
 * Mutable holder for a pendant window's geometry: three sizes (spine, scaled and touch view) and
 * the position of its animation window. The constructor sets nothing, so all four fields stay null
 * until a caller assigns them.
 */
package com.misadex.ipspace.pd.view.pojo;

import android.util.Size;

import androidx.annotation.NonNull;

import com.misadex.ipspace.pd.model.bean.Pos;

public class PendantWindowParams {

    public Size spineSize;
    public Size scaledSize;
    public Size touchViewSize;
    public Pos animWinPos;

    public PendantWindowParams() {

    }

    @NonNull
    @Override
    public String toString() {
        return "PendantWindowParams{" +
                "spineSize=" + spineSize +
                ", scaledSize=" + scaledSize +
                ", touchViewSize=" + touchViewSize +
                ", animWinPos=" + animWinPos +
                '}';
    }
}
