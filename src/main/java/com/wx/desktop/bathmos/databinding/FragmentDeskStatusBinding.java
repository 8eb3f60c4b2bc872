/*
 * View binding for a layout with a ConstraintLayout root; getRoot returns the view kept in
 * rootView and no children are bound.
 */
package com.wx.desktop.bathmos.databinding;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class FragmentDeskStatusBinding implements ViewBinding {
    @NonNull
    private ConstraintLayout rootView;

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return this.rootView;
    }
}
