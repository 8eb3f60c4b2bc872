package com.misadex.ipspace.pd.view.helper;

import android.animation.Animator;
import android.graphics.Point;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.misadex.ipspace.pd.view.widget.SatelliteMenu;

import java.util.Objects;

/**
 * Base of the animators that open and close the pendant's satellite menu: sub items fly out of a point
 * (expandFromPoint) and back into it (collapseToPoint).
 */
public abstract class PendantAnimator {
    protected SatelliteMenu satelliteMenu;

    /** Must be set before expandFromPoint or collapseToPoint, which throw on a null menu. */
    public void setMenu(SatelliteMenu menu) {
        this.satelliteMenu = menu;
    }

    public void expandFromPoint(Point point) {
        Objects.requireNonNull(satelliteMenu, "PendantAnimator cannot animate without a SatelliteMenu.");
    }

    public void collapseToPoint(Point point) {
        Objects.requireNonNull(satelliteMenu, "PendantAnimator cannot animate without a SatelliteMenu.");
    }

    public abstract void cancelAll();

    public abstract boolean isAnimating();

    protected abstract void setAnimating(boolean animating);

    /**
     * Resets the item's transforms. Direction 0 (expanded) places it at its arc position inside the
     * overlay window; direction 1 (collapsed) takes its view out of the overlay.
     */
    protected void onItemAnimEnd(SatelliteMenu.SubItem item, int direction) {
        item.view.setTranslationX(0f);
        item.view.setTranslationY(0f);
        item.view.setRotation(0f);
        item.view.setScaleX(1f);
        item.view.setScaleY(1f);
        item.view.setAlpha(item.alpha);
        if (direction == 0) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) item.view.getLayoutParams();
            WindowManager.LayoutParams windowParams =
                    (WindowManager.LayoutParams) satelliteMenu.getOverlayContainer().getLayoutParams();
            params.setMargins(item.x - windowParams.x, item.y - windowParams.y, 0, 0);
            item.view.setLayoutParams(params);
        } else {
            satelliteMenu.removeSubItemView(item.view);
        }
    }

    /**
     * Put on the item that finishes last: ends the animating state, and once a collapse has emptied
     * the overlay, removes the overlay window.
     */
    protected class AnimEndListener implements Animator.AnimatorListener {
        @Override
        public void onAnimationStart(Animator animation) {
            setAnimating(true);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            setAnimating(false);
            FrameLayout overlay = satelliteMenu.getOverlayContainer();
            if (overlay != null && overlay.getChildCount() == 0) {
                satelliteMenu.detachOverlay();
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            setAnimating(false);
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    }
}
