package com.misadex.ipspace.pd.view.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

/**
 * One overlay window of the pendant (the animation layer or the touch layer): a FrameLayout holding
 * one content view, added to the WindowManager when it is built and removed by release().
 */
public class FloatingOverlayLayout extends FrameLayout {
    private final WindowManager windowManager;

    public FloatingOverlayLayout(Context context) {
        super(context);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    /** Puts the content view into this window (full size without params); a view already here stays. */
    public void attachContent(View content, @Nullable FrameLayout.LayoutParams params) {
        if (content == null || content.getParent() == this) {
            return;
        }
        if (content.getParent() instanceof ViewGroup) {
            ((ViewGroup) content.getParent()).removeView(content);
        }
        addView(content, params != null ? params
                : new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Empties the window and takes it off the screen. */
    public void release() {
        removeAllViews();
        if (getParent() != null || isAttachedToWindow()) {
            windowManager.removeViewImmediate(this);
        }
    }

    public static class Builder {
        private final Context context;
        private View view;
        private WindowManager.LayoutParams layoutParams;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setView(View view) {
            this.view = view;
            return this;
        }

        public Builder setLayoutParams(WindowManager.LayoutParams layoutParams) {
            this.layoutParams = layoutParams;
            return this;
        }

        /** Makes the window with its content and adds it to the WindowManager. */
        public FloatingOverlayLayout build() {
            FloatingOverlayLayout layout = new FloatingOverlayLayout(context);
            layout.attachContent(view, null);
            layout.windowManager.addView(layout, layoutParams);
            return layout;
        }
    }
}
