/*
 * View binding whose single method, getRoot, returns the FrameLayout held in rootView; it exposes
 * no child views.
 */
package com.wx.desktop.bathmos.databinding;

import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class ActivityBathmosBinding implements ViewBinding {
    @NonNull
    private FrameLayout rootView;

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return this.rootView;
    }
}
